/*
 * Wraps a COS dictionary of media screen settings with a getter, a setter and a has-method for
 * each of five keys: O as a double opacity, W and M as ints, F as a nested PDFFWParams dictionary,
 * and B as a background kept as a raw CosArray. Getters read one key each through inherited typed
 * helpers, and setters overwrite that key with no validation. newInstance creates an empty
 * dictionary in a document, and getInstance wraps an existing object, returning null when
 * checkNullCosObject yields null and otherwise reusing a cached wrapper.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMustHonorMediaScreenParams extends PDFCosDictionary
{
    private PDFMustHonorMediaScreenParams(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * The new dictionary has no entries, so each has-method returns false until its setter runs.
     */
    public static PDFMustHonorMediaScreenParams newInstance(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosDictionary = newCosDictionary(pdfDocument);
        return new PDFMustHonorMediaScreenParams(cosDictionary);
    }

    public static PDFMustHonorMediaScreenParams getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (checkNullCosObject(cosObject) == null)
            return null;

        // Repeated lookups of one COS object return the same cached wrapper.
        PDFMustHonorMediaScreenParams mediaScreenParams = getCachedInstance(cosObject, PDFMustHonorMediaScreenParams.class);
        if (mediaScreenParams == null)
            mediaScreenParams = new PDFMustHonorMediaScreenParams(cosObject);
        return mediaScreenParams;
    }

    public double getOpacity()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Opacity is stored unchanged, with no range enforced. For example, setOpacity(0.5) stores
        // 0.5, and a value outside 0 to 1 would be stored just the same.
        return getDictionaryDoubleValue(ASName.k_O);
    }

    public void setOpacity(double value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryDoubleValue(ASName.k_O, value);
    }

    public boolean hasOpacity()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_O);
    }

    public int getWindow()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // W and M are both plain ints that are neither validated nor interpreted here; their
        // meaning is left to the caller.
        return getDictionaryIntValue(ASName.k_W);
    }

    public void setWindow(int value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_W, value);
    }

    public boolean hasWindow()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_W);
    }

    public int getMonitor()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryIntValue(ASName.k_M);
    }

    public void setMonitor(int value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_M, value);
    }

    public boolean hasMonitor()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_M);
    }

    public PDFFWParams getF()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Here F is a nested dictionary, handed to PDFFWParams.getInstance for wrapping, not an
        // int as in the play-params wrapper.
        return PDFFWParams.getInstance(getDictionaryCosObjectValue(ASName.k_F));
    }

    public void setF(PDFFWParams value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                PDFInvalidParameterException
    {
        // Replaces the whole nested F entry with the given wrapper's dictionary.
        setDictionaryValue(ASName.k_F, value);
    }

    public boolean hasF()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }

    public CosArray getBackground()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
         // Returned as a raw array; the caller decides how many components it has and what they
         // mean.
         return getDictionaryArrayValue(ASName.k_B);
    }

    public void setBackground(CosArray value)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
         // The array is stored as given, with no check on its length or contents.
         setDictionaryValue(ASName.k_B, value);
    }

    public boolean hasBackground()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_B);
    }

}
