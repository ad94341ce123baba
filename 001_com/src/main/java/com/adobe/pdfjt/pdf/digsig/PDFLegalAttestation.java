/*
 * Wraps a PDF dictionary that stores integer counts under names such as JavaScriptActions,
 * TrueTypeFonts, DevDepGS_OP and Annotations, plus an OptionalContent flag and an Attestation
 * text. Instances come only from getInstance, which reuses a cached wrapper for an existing Cos
 * object, or from newInstance, which builds an empty dictionary in a given document. Every count
 * getter goes through readActionCount, so a missing key reads as 0. Every count setter removes its
 * key when given 0, so a zero count is stored as absence rather than as an explicit 0 entry. The
 * object keeps no state of its own beyond the wrapped dictionary.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Declares no instance fields: every getter and setter reads or writes the wrapped Cos dictionary,
 * so two wrappers around the same dictionary see the same values.
 */
public class PDFLegalAttestation extends PDFCosDictionary
{
    /**
     * PDFLegalAttestation Dictionary entries
     */

    public static final ASName k_JavaScriptActions         = ASName.create("JavaScriptActions");
    public static final ASName k_LaunchActions             = ASName.create("LaunchActions");
    public static final ASName k_URIActions                = ASName.create("URIActions");
    public static final ASName k_MovieActions              = ASName.create("MovieActions");
    public static final ASName k_SoundActions              = ASName.create("SoundActions");
    public static final ASName k_HideAnnotationActions     = ASName.create("HideAnnotationActions");
    public static final ASName k_RenditionActions          = ASName.create("RenditionActions");
    public static final ASName k_GoToRemoteActions         = ASName.create("GoToRemoteActions");

    /**
     * Keys for the content-related counts; they follow the same integer pattern as the action keys
     * above.
     */
    public static final ASName k_AlternateImages           = ASName.create("AlternateImages");
    public static final ASName k_ExternalStreams           = ASName.create("ExternalStreams");
    public static final ASName k_TrueTypeFonts             = ASName.create("TrueTypeFonts");
    public static final ASName k_ExternalRefXobjects       = ASName.create("ExternalRefXobjects");
    public static final ASName k_ExternalOPIdicts          = ASName.create("ExternalOPIdicts");
    public static final ASName k_NonEmbeddedFonts          = ASName.create("NonEmbeddedFonts");

    /**
     * The DevDepGS_ keys are also plain integer counts with the same read-as-0-when-absent and
     * remove-on-0 handling.
     */
    public static final ASName k_DevDepGS_OP               = ASName.create("DevDepGS_OP");
    public static final ASName k_DevDepGS_HT               = ASName.create("DevDepGS_HT");
    public static final ASName k_DevDepGS_TR               = ASName.create("DevDepGS_TR");
    public static final ASName k_DevDepGS_UCR              = ASName.create("DevDepGS_UCR");
    public static final ASName k_DevDepGS_BG               = ASName.create("DevDepGS_BG");
    public static final ASName k_DevDepGS_FL               = ASName.create("DevDepGS_FL");

    /**
     * Annotations is the last integer count key and is handled exactly like the others.
     */
    public static final ASName k_Annotations               = ASName.create("Annotations");

    /**
     * Unlike the count keys, this entry is read as a flag; its getter accepts a boolean or any
     * other stored type.
     */
    public static final ASName k_OptionalContent           = ASName.create("OptionalContent");

    /**
     * The only text-valued key; its getter returns null rather than a default when the entry is
     * missing.
     */
    public static final ASName k_Attestation               = ASName.create("Attestation");

    /**
     * @param cosObject The cosObject for this entry
     */
    private PDFLegalAttestation(CosObject cosObject) throws
             PDFInvalidDocumentException
    {
        // The constructor is private, so callers must go through getInstance or newInstance to get
        // a wrapper.
        super(cosObject);
    }


    /**
     * Loads and instance of the PDFLegalAttestation interface based on the given PDFDocument and CosObject,
     * loading the instance from the PDFRuntime cache if necessary
     *
     * @param cosObject a CosObject representing a PDFDocument
     *
     * @return a PDFLegalAttestation instance represented by the specified CosObject
     */
    public static PDFLegalAttestation getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject yields null for the argument, no wrapper is built and the caller
        // receives null instead of an exception.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        // A wrapper already cached for this Cos object is returned as is; on a cache miss a fresh
        // wrapper is built around the same object.
        PDFLegalAttestation legalAttes = PDFCosObject.getCachedInstance(cosObject, PDFLegalAttestation.class);
        if (legalAttes == null)
        {
            legalAttes = new PDFLegalAttestation(cosObject);
        }

        return legalAttes;
    }

    /**
     * Creates a new, empty PDFLegalAttestation dictionary for the given document.
     *
     * @param document The PDFDocument
     *
     * @throws PDFInvalidDocumentException  For an invalid document
     * @throws PDFIOException               For errors reading the document
     * @throws PDFSecurityException         For security infringements
     */
    public static PDFLegalAttestation newInstance(final PDFDocument document) throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // The new dictionary starts empty, with no Type entry and no counts, so every getter
        // reports 0, false or null until a setter writes a value.
        CosDictionary cDict = PDFCosObject.newCosDictionary(document);
        PDFLegalAttestation ret = new PDFLegalAttestation(cDict);
        return ret;
    }

    /**
     * Shared reader for all the integer count keys: it checks presence first, so a missing entry
     * yields 0 without calling getDictionaryIntValue. For example, an empty dictionary gives 0 for
     * k_TrueTypeFonts, and one holding TrueTypeFonts 3 gives 3.
     */
    private int readActionCount(ASName actionName) throws PDFInvalidDocumentException,
                                                          PDFIOException, PDFSecurityException
    {
        int count = 0;
        if (this.dictionaryContains(actionName))
        {
            // The stored value is returned without any range check, so whatever integer a setter
            // wrote comes back unchanged.
            count = getDictionaryIntValue(actionName);
        }
        return count;
    }

    public int getJavaScriptActionCount() throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        return readActionCount(k_JavaScriptActions);
    }

    /**
     * All the count setters share this shape: a branch on 0, then either removal of the key or a
     * direct integer write.
     */
    public void setJavaScriptActionCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                           PDFSecurityException
    {
        // Zero is stored as absence. Removing the key keeps 0 entries out of the dictionary, and
        // readActionCount turns the missing key back into 0, so setting 0 and then reading returns
        // 0.
        if ( count == 0 )
        {
            removeValue(k_JavaScriptActions);
        }
        else
        {
            // Any non-zero count, negative values included, is written unchanged; nothing here
            // limits the range.
            setDictionaryIntValue(k_JavaScriptActions, count);
        }
    }

    public int getLaunchActionsCount() throws PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException
    {
        return readActionCount(k_LaunchActions);
    }

    /**
     * Same remove-on-0 rule as the JavaScript setter. A later set of 5 rewrites the key, and a set
     * of 0 drops it again.
     */
    public void setLaunchActionsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_LaunchActions);
        }
        else
        {
            setDictionaryIntValue(k_LaunchActions, count);
        }
    }

    /**
     * The URI count is read through the shared helper, so it is 0 both when the key is missing and
     * when it holds 0.
     */
    public int getURIActionsCount() throws PDFInvalidDocumentException, PDFIOException,
                                           PDFSecurityException
    {
        return readActionCount(k_URIActions);
    }

    public void setURIActionsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                           PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_URIActions);
        }
        else
        {
            setDictionaryIntValue(k_URIActions, count);
        }
    }

    public int getMovieActionsCount() throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        return readActionCount(k_MovieActions);
    }

    public void setMovieActionsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        // Removal on 0 also deletes an entry another writer stored as an explicit 0; the getter
        // reports 0 either way.
        if ( count == 0 )
        {
            removeValue(k_MovieActions);
        }
        else
        {
            setDictionaryIntValue(k_MovieActions, count);
        }
    }

    public int getSoundActionsCount() throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        return readActionCount(k_SoundActions);
    }

    public void setSoundActionsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_SoundActions);
        }
        else
        {
            setDictionaryIntValue(k_SoundActions, count);
        }
    }

    public int getHideAnnotationActionsCount() throws PDFInvalidDocumentException, PDFIOException,
                                                      PDFSecurityException
    {
        return readActionCount(k_HideAnnotationActions);
    }

    public void setHideAnnotationActionsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                      PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_HideAnnotationActions);
        }
        else
        {
            setDictionaryIntValue(k_HideAnnotationActions, count);
        }
    }

    public int getRenditionActionsCount() throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        return readActionCount(k_RenditionActions);
    }

    public void setRenditionActionsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_RenditionActions);
        }
        else
        {
            setDictionaryIntValue(k_RenditionActions, count);
        }
    }

    /**
     * This pair uses the GoToRemoteCount method names but reads and writes the k_GoToRemoteActions
     * key.
     */
    public int getGoToRemoteCount() throws PDFInvalidDocumentException, PDFIOException,
                                           PDFSecurityException
    {
        return readActionCount(k_GoToRemoteActions);
    }

    public void setGoToRemoteCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                           PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_GoToRemoteActions);
        }
        else
        {
            setDictionaryIntValue(k_GoToRemoteActions, count);
        }
    }

    /**
     * The content-related counts begin here. Their getters and setters behave exactly like the
     * action counts above, only with different keys.
     */
    public int getAlternateImagesCount() throws PDFInvalidDocumentException, PDFIOException,
                                                   PDFSecurityException
    {
        return readActionCount(k_AlternateImages);
    }

    public void setAlternateImagesCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                   PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_AlternateImages);
        }
        else
        {
            setDictionaryIntValue(k_AlternateImages, count);
        }
    }

    public int getExternalStreamsCount() throws PDFInvalidDocumentException, PDFIOException,
                                                PDFSecurityException
    {
        return readActionCount(k_ExternalStreams);
    }

    /**
     * With a count of 2 the key is written with 2; after a later call with 0 the getter falls back
     * to 0 through readActionCount.
     */
    public void setExternalStreamsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_ExternalStreams);
        }
        else
        {
            setDictionaryIntValue(k_ExternalStreams, count);
        }
    }

    public int getTrueTypeFontsCount() throws PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException
    {
        return readActionCount(k_TrueTypeFonts);
    }

    public void setTrueTypeFontsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_TrueTypeFonts);
        }
        else
        {
            setDictionaryIntValue(k_TrueTypeFonts, count);
        }
    }

    public int getExternalRefXobjectsCount() throws PDFInvalidDocumentException, PDFIOException,
                                                    PDFSecurityException
    {
        return readActionCount(k_ExternalRefXobjects);
    }

    public void setExternalRefXobjectsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                    PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_ExternalRefXobjects);
        }
        else
        {
            setDictionaryIntValue(k_ExternalRefXobjects, count);
        }
    }

    public int getExternalOPIdictsCount() throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        return readActionCount(k_ExternalOPIdicts);
    }

    public void setExternalOPIdictsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_ExternalOPIdicts);
        }
        else
        {
            setDictionaryIntValue(k_ExternalOPIdicts, count);
        }
    }

    /**
     * The NonEmbeddedFonts count reads as 0 until its setter has written a non-zero value.
     */
    public int getNonEmbeddedFontsCount() throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        return readActionCount(k_NonEmbeddedFonts);
    }

    public void setNonEmbeddedFontsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                                 PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_NonEmbeddedFonts);
        }
        else
        {
            setDictionaryIntValue(k_NonEmbeddedFonts, count);
        }
    }

    /**
     * Each DevDepGS_ getter is independent: a missing DevDepGS_OP entry reads as 0 even when other
     * DevDepGS_ keys hold values.
     */
    public int getDevDepGS_OPCount() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        return readActionCount(k_DevDepGS_OP);
    }

    public void setDevDepGS_OPCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_DevDepGS_OP);
        }
        else
        {
            setDictionaryIntValue(k_DevDepGS_OP, count);
        }
    }

    public int getDevDepGS_HTCount() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        return readActionCount(k_DevDepGS_HT);
    }

    public void setDevDepGS_HTCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_DevDepGS_HT);
        }
        else
        {
            setDictionaryIntValue(k_DevDepGS_HT, count);
        }
    }

    public int getDevDepGS_TRCount() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        return readActionCount(k_DevDepGS_TR);
    }

    public void setDevDepGS_TRCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_DevDepGS_TR);
        }
        else
        {
            setDictionaryIntValue(k_DevDepGS_TR, count);
        }
    }

    public int getDevDepGS_UCRCount() throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        return readActionCount(k_DevDepGS_UCR);
    }

    /**
     * The UCR setter follows the same branch as the rest: 0 removes the key, and anything else is
     * stored.
     */
    public void setDevDepGS_UCRCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_DevDepGS_UCR);
        }
        else
        {
            setDictionaryIntValue(k_DevDepGS_UCR, count);
        }
    }

    public int getDevDepGS_BGCount() throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        return readActionCount(k_DevDepGS_BG);
    }

    public void setDevDepGS_BGCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                              PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_DevDepGS_BG);
        }
        else
        {
            setDictionaryIntValue(k_DevDepGS_BG, count);
        }
    }

    public int getDevDepGS_FLCount() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        return readActionCount(k_DevDepGS_FL);
    }

    public void setDevDepGS_FLCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_DevDepGS_FL);
        }
        else
        {
            setDictionaryIntValue(k_DevDepGS_FL, count);
        }
    }

    /**
     * Annotations is counted the same way as the action keys, defaulting to 0 when absent.
     */
    public int getAnnotationsCount() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        return readActionCount(k_Annotations);
    }

    public void setAnnotationsCount(int count) throws PDFInvalidDocumentException, PDFIOException,
                                             PDFSecurityException
    {
        if ( count == 0 )
        {
            removeValue(k_Annotations);
        }
        else
        {
            setDictionaryIntValue(k_Annotations, count);
        }
    }

    /**
     * Three outcomes: a missing entry gives false; a boolean entry gives its own value, so an
     * explicit false written elsewhere still reads as false; any other stored type gives true.
     */
    public boolean getOptionalContentFound() throws PDFInvalidDocumentException, PDFIOException,
                                                    PDFSecurityException
    {
        boolean found = false;
        if (dictionaryContains(k_OptionalContent))
        {
            found = true;
            // The value is fetched only after the presence check has passed, so the type test
            // below looks at the entry actually stored.
            CosObject ocObj = getDictionaryValue(k_OptionalContent);
            // type 2 is a boolean value; any other value just marks presence
            if ( ocObj.getType() == CosObject.t_Boolean )
            {
                found = ocObj.booleanValue();
            }
        }
        return found;
    }

    /**
     * The flag setter follows the same pattern as the count setters, with false taking the place
     * of 0.
     */
    public void setOptionalContentFound(boolean found) throws PDFInvalidDocumentException, PDFIOException,
                                                    PDFSecurityException
    {
        // False removes the key instead of writing false, which matches the getter's result for a
        // missing entry.
        if ( !found )
        {
            removeValue(k_OptionalContent);
        }
        else
        {
            // A true value is written as a boolean, so the getter takes its boolean branch.
            // Setting true stores true, and a later read returns true.
            setDictionaryBooleanValue(k_OptionalContent, Boolean.valueOf(found));
        }
    }

    /**
     * Unlike the count and flag getters, this one has no non-null default: a missing entry returns
     * null.
     */
    public String getAttestation() throws PDFInvalidDocumentException, PDFIOException,
                                            PDFSecurityException
    {
        String attestation = null;
        if (dictionaryContains(k_Attestation))
        {
            // The entry is read through the text-string accessor only after dictionaryContains
            // confirms that the key exists.
            attestation = getDictionaryTextStringValue(k_Attestation);
        }
        return attestation;
    }

    /**
     * This setter has no remove-on-empty branch like the count setters; every call goes straight
     * to setDictionaryStringValue.
     */
    public void setAttestation(String attestation) throws PDFInvalidDocumentException, PDFIOException,
                                                          PDFSecurityException
    {
        setDictionaryStringValue(k_Attestation, attestation);
    }
}
