/*
 * Models a slide-show dictionary as a kind of PDFAlternatePresentations, holding Type, Subtype, a
 * Resources dictionary and a StartResource string. newInstance checks its two required arguments,
 * creates a dictionary in the document, stamps Type as SlideShow and Subtype as Embedded, then
 * stores Resources and StartResource. getInstance wraps an existing object and reuses a cached
 * wrapper when there is one. For each key a get method returns the stored value, a require method
 * throws PDFInvalidDocumentException when that value comes back null, and a has method reports
 * whether the key is present. This class writes Type and Subtype only in private init methods
 * called from newInstance.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;

public class PDFSlideShow extends PDFAlternatePresentations {

    /**
     * Private; instances come only from newInstance or getInstance.
     */
    private PDFSlideShow(CosObject object) throws PDFInvalidDocumentException {
        super(object);
    }

    public static PDFSlideShow newInstance(PDFDocument pdfDocument,
                                           PDFResources resources,
                                           ASString startResource)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Both required arguments are checked before newCosDictionary is called, so a null
        // argument fails without this call creating a dictionary in the document.
        if (resources == null)
            throw new PDFInvalidParameterException(
                "Resources is required when creating newInstance of " +
                "PDFSlideShow.");

        if (startResource == null)
            throw new PDFInvalidParameterException(
                "StartResource is required when creating newInstance of " +
                "PDFSlideShow.");

        final CosDictionary cosDictionary =
            PDFCosObject.newCosDictionary(pdfDocument);
        final PDFSlideShow slideShow = new PDFSlideShow(cosDictionary);
        // The fixed Type and Subtype go in first; the setters that follow repeat the null checks,
        // which cannot fail here because of the checks above.
        slideShow.initType();
        slideShow.initSubtype();
        slideShow.setResources(resources);
        slideShow.setStartResource(startResource);

        return slideShow;
    }

    public static PDFSlideShow getInstance(CosObject object)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Returns null when checkNullCosObject yields null; otherwise the cached wrapper for the
        // object, or a new one when none is cached.
        if (null == PDFCosObject.checkNullCosObject(object))
        {
            return null;
        }
        else
        {
            PDFSlideShow slideShow = PDFCosObject.
                getCachedInstance(object, PDFSlideShow.class);
            return ((null == slideShow)? new PDFSlideShow(object):slideShow);
        }
    }

    /* Type Properties */

    public ASName getType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Type);
    }

    private void initType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Always the SlideShow name; this private method is called only from newInstance.
        setDictionaryNameValue(ASName.k_Type, ASName.k_SlideShow);
    }

    /**
     * Where getType passes a null result through to the caller, this variant turns it into a
     * PDFInvalidDocumentException, for callers that need Type present.
     */
    public ASName requireType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        ASName typeVal = getDictionaryNameValue(ASName.k_Type);
        if (typeVal == null)
        {
            throw new
                PDFInvalidDocumentException(
                "Unable to get Type.");
        }
        return typeVal;
    }

    public boolean hasType()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Type);
    }

    /* Subtype Properties */

    public ASName getSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryNameValue(ASName.k_Subtype);
    }

    private void initSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Subtype is always Embedded for dictionaries made by newInstance.
        setDictionaryNameValue(ASName.k_Subtype, ASName.k_Embedded);
    }

    public ASName requireSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Same pattern as requireType: a null read becomes PDFInvalidDocumentException.
        ASName subtypeVal = getDictionaryNameValue(ASName.k_Subtype);
        if (subtypeVal == null)
        {
            throw new
                PDFInvalidDocumentException(
                "Unable to get Subtype.");
        }
        return subtypeVal;
    }

    public boolean hasSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Subtype);
    }

    /* Start Resource properties */

    public ASString getStartResource()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_StartResource);
    }

    public void setStartResource(ASString startResourceVal)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Rejects null so that the required StartResource key cannot be removed through this
        // setter.
        if (startResourceVal == null)
        {
            throw new PDFInvalidParameterException(
                "StartResource is a required key therefore cannot be " +
                "removed.");
        }
        setDictionaryASStringValue(ASName.k_StartResource, startResourceVal);
    }

    /**
     * Byte-array overload with the same null rule; it stores the bytes through
     * setDictionaryByteArrayValue under the same key, replacing any value the ASString setter
     * wrote.
     */
    public void setStartResource(byte[] startResourceVal)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (startResourceVal == null)
        {
            throw new PDFInvalidParameterException(
                "StartResource is a required key therefore cannot be " +
                "removed.");
        }
        setDictionaryByteArrayValue(ASName.k_StartResource, startResourceVal);
    }

    public ASString requireStartResource()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Throws when the string read comes back null, instead of handing null to the caller as
        // getStartResource does.
        ASString startResourceVal = getDictionaryStringValue(ASName.k_StartResource);
        if (startResourceVal == null)
        {
            throw new PDFInvalidDocumentException(
                "Could not get StartResource");
        }
        return startResourceVal;
    }

    public boolean hasStartResource()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_StartResource);
    }

    /* Resources Properties */

    public PDFResources getResources()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Wraps the stored object through PDFResources.getInstance, so it follows that method's
        // null and caching rules.
        return PDFResources.getInstance(
            getDictionaryCosObjectValue(ASName.k_Resources));
    }

    public void setResources(PDFResources resourcesVal)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Null throws rather than deleting Resources, keeping the key that newInstance requires.
        if (resourcesVal == null)
        {
            throw new PDFInvalidParameterException(
                "Resources is a required key therefore cannot be removed.");
        }
        setDictionaryValue(ASName.k_Resources, resourcesVal);
    }

    public PDFResources requireResources()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Throws when PDFResources.getInstance yields null for the stored value.
        PDFResources resourcesVal = PDFResources.getInstance(
            getDictionaryCosObjectValue(ASName.k_Resources));
        if (resourcesVal == null)
        {
            throw new
                PDFInvalidDocumentException(
                "Could not get Resources");
        }
        return resourcesVal;
    }

    public boolean hasResources()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_Resources);
    }
}
