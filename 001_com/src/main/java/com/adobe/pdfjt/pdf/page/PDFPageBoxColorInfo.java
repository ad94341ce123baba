/*
 * Wraps a dictionary that assigns a display color record to each of four page boundary kinds:
 * crop, bleed, trim and art. Each kind has a presence test, a getter and a setter. The getter
 * reads the nested dictionary under the matching name key and wraps it as a PDFPageBoxColor, and
 * the setter stores a color under that same key. The four keys are independent, so setting one
 * leaves the others untouched.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

public class PDFPageBoxColorInfo extends PDFCosDictionary
{
    /**
     * Private so that callers go through getInstance and its cache lookup rather than creating a
     * second wrapper for the same dictionary.
     */
    private PDFPageBoxColorInfo(CosObject cosPageBoxInfo)
        throws PDFInvalidDocumentException
    {
        super(cosPageBoxInfo);
    }

    public static PDFPageBoxColorInfo getInstance(CosObject cosPageBoxInfo)
        throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports no usable object, null is returned instead of a wrapper.
        // Otherwise a wrapper of this class already cached for the same object is reused before a
        // new one is built.
        if (checkNullCosObject(cosPageBoxInfo) == null)
            return null;
        PDFPageBoxColorInfo pageBoxInfo = getCachedInstance(cosPageBoxInfo, com.adobe.pdfjt.pdf.page.PDFPageBoxColorInfo.class);
        if (pageBoxInfo == null)
            pageBoxInfo = new PDFPageBoxColorInfo(cosPageBoxInfo);
        return pageBoxInfo;
    }

    /**
     * Tests only that the CropBox key is present, not that its value is a dictionary.
     */
    public boolean hasCropBox()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_CropBox);
    }

    public PDFPageBoxColor getCropBoxColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The raw value under CropBox is read as a dictionary and passed to PDFPageBoxColor's
        // factory. What comes back for an absent key depends on that factory, so hasCropBox is the
        // explicit presence test.
        CosDictionary cosBoxColor = getDictionaryDictionaryValue(ASName.k_CropBox);
        return PDFPageBoxColor.getInstance(cosBoxColor);
    }

    public boolean hasBleedBox()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_BleedBox);
    }

    public PDFPageBoxColor getBleedBoxColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosBoxColor = getDictionaryDictionaryValue(ASName.k_BleedBox);
        return PDFPageBoxColor.getInstance(cosBoxColor);
    }

    public boolean hasTrimBox()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_TrimBox);
    }

    public PDFPageBoxColor getTrimBoxColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosBoxColor = getDictionaryDictionaryValue(ASName.k_TrimBox);
        return PDFPageBoxColor.getInstance(cosBoxColor);
    }

    public boolean hasArtBox()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_ArtBox);
    }

    public PDFPageBoxColor getArtBoxColor()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosBoxColor = getDictionaryDictionaryValue(ASName.k_ArtBox);
        return PDFPageBoxColor.getInstance(cosBoxColor);
    }

    /**
     * Each setter writes under the same key its matching getter reads, so a color set for one box
     * is what that box's getter wraps afterwards.
     */
    public void setArtBoxColor(PDFPageBoxColor boxColor)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_ArtBox, boxColor);
    }

    public void setBleedBoxColor(PDFPageBoxColor boxColor)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_BleedBox, boxColor);
    }

    public void setCropBoxColor(PDFPageBoxColor boxColor)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_CropBox, boxColor);
    }

    public void setTrimBoxColor(PDFPageBoxColor boxColor)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_TrimBox, boxColor);
    }
}
