/*
 * Wraps a COS dictionary as a PDFExData with the inherited k_RichMedia Subtype, holding the
 * entries Annot, View and MD5. Annot and View are read back as a PDFAnnotationRichMedia and a
 * PDF3DVDict, and their setters refuse null, so those entries cannot be cleared through this
 * class. MD5 is a plain ASString with a presence check. newInstance creates the dictionary in the
 * document and writes only the Subtype, so Annot and View must be set afterwards. getInstance
 * wraps an existing object, preferring a wrapper from getCachedInstance.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRichMedia;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFExData;

public class PDFExDataRichMedia extends PDFExData
{

    private PDFExDataRichMedia(CosObject fBase)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        super(fBase);
    }

    /**
     * The Subtype is written right after construction, so every dictionary built here carries
     * k_RichMedia even before Annot and View are supplied.
     */
    public static PDFExDataRichMedia newInstance(PDFDocument fDoc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(fDoc);
        PDFExDataRichMedia querier = new PDFExDataRichMedia(dict);

        querier.setRichMediaSubtype();

        return querier;
    }

    private void setRichMediaSubtype()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Subtype, k_RichMedia);
    }

    /**
     * Unlike newInstance, this writes nothing, so an existing dictionary is neither checked for
     * nor given a Subtype. A base that checkNullCosObject maps to null returns null.
     */
    public static PDFExDataRichMedia getInstance(CosObject fBase)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(fBase) == null)
        {
            return null;
        }

        PDFExDataRichMedia querier =
            PDFCosObject.getCachedInstance(fBase, PDFExDataRichMedia.class);

        if (querier == null)
        {
            querier = new PDFExDataRichMedia(fBase);
        }

        return querier;
    }

    public PDFAnnotationRichMedia getRichMediaAnnot()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return PDFAnnotationRichMedia.getInstance(
            getDictionaryCosObjectValue(ASName.k_Annot));
    }

    /**
     * Null is rejected with PDFInvalidParameterException before any write, so this setter can
     * replace the Annot entry but never remove it.
     */
    public void setRichMediaAnnot(PDFAnnotationRichMedia richMediaAnnot)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (richMediaAnnot == null)
        {
            throw new PDFInvalidParameterException(
                "Annot is a required key therefore cannot be removed.");
        }

        setDictionaryValue(ASName.k_Annot, richMediaAnnot);
    }

    public PDF3DVDict getRichMediaViewDict()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return PDF3DVDict.getInstance(getDictionaryCosObjectValue(ASName.k_View));
    }

    /**
     * Same rule as setRichMediaAnnot, applied to the View entry: a null argument throws and the
     * stored PDF3DVDict stays as it was.
     */
    public void setRichMediaViewDict(PDF3DVDict vDict)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        if (vDict == null)
        {
            throw new PDFInvalidParameterException(
                "View is a required key therefore cannot be removed.");
        }

        setDictionaryValue(ASName.k_View, vDict);
    }

    public ASString getMD5()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_MD5);
    }

    /**
     * Unlike the Annot and View setters, this one has no null check; the value goes straight to
     * setDictionaryASStringValue.
     */
    public void setMD5(ASString md5)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_MD5, md5);
    }

    public boolean hasMD5()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_MD5);
    }

}
