/*
 * Presents a PDF array as an OPI color record: indexes 0 to 3 hold numbers and index 4 holds a
 * string. Each getter reads one fixed index and falls back to 0 or null when the array is absent
 * or the element has another type. Each setter writes one fixed index. Each has method only tests
 * whether the slot is non-null. Wrappers come from newInstance, which makes a fresh array in a
 * document, or from getInstance, which wraps an existing object.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFOPIColorArray extends PDFCosObject
{
    //--------------------------------------------------------------------------------
    //	Constructor
    //--------------------------------------------------------------------------------
    private PDFOPIColorArray(CosObject inCosObject) throws PDFInvalidDocumentException
    {
        super(inCosObject);
    }

    /**
     * The array is brand new, so it is wrapped directly with no cache lookup. The result starts
     * with no elements until a setter fills them.
     */
    public static PDFOPIColorArray newInstance(PDFDocument inDoc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        CosArray newCosArray = newCosArray(inDoc);
        return new PDFOPIColorArray(newCosArray);
    }

    //--------------------------------------------------------------------------------
    //	Factory Method
    //--------------------------------------------------------------------------------

    public static PDFOPIColorArray getInstance(CosObject inCosObject) throws PDFInvalidDocumentException
    {
        // Input that checkNullCosObject rejects yields null rather than a wrapper. Otherwise a
        // wrapper already cached for the same object is returned, and a new one is built only when
        // the cache has none.
        if (null == checkNullCosObject(inCosObject))
            return null;

        PDFOPIColorArray result = getCachedInstance(inCosObject, PDFOPIColorArray.class);
        if (result == null)
            result = new PDFOPIColorArray(inCosObject);

        return result;
    }

    //--------------------------------------------------------------------------------
    //	The following methods apply to all entries in an OPI Color Array, not just
    //elements in the Array.  So if an element is wrong type or missing, defaults
    //are given.
    //--------------------------------------------------------------------------------
    public double getElem0() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // A missing array gives the same 0 default as a missing or non-numeric element, so callers
        // cannot tell these cases apart from the value alone.
        if (getCosArray() == null)
            return 0;

        double result = 0;
        CosObject cosObj = getCosArray().get(0);
        // Only numeric elements are converted. For example, a string or name at index 0 leaves
        // result at 0.
        if (cosObj instanceof CosNumeric)
            result = ((CosNumeric) cosObj).doubleValue();

        return result;
    }

    public void setElem0(double inElem0) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The number is created by the document that owns the wrapped array, so the new element
        // belongs to that same document. Unlike the getters, there is no null-array guard here, so
        // a wrapped array must exist.
        CosNumeric cosNumeric = getCosObject().getDocument().createCosNumeric(inElem0);
        getCosArray().extendIfNecessaryAndSet(0, cosNumeric);
    }

    public boolean hasElem0() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return false;

        CosObject cosObj = getCosArray().get(0);
        // Only non-null is tested, not the type. A string at index 0 makes hasElem0 true while
        // getElem0 still returns 0.
        return cosObj != null;
    }

    public double getElem1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Elements 1 to 3 repeat the index 0 pattern at their own index, with the same 0 default
        // and the same type check.
        if (getCosArray() == null)
            return 0;

        double result = 0;
        CosObject cosObj = getCosArray().get(1);
        if (cosObj instanceof CosNumeric)
            result = ((CosNumeric) cosObj).doubleValue();

        return result;
    }

    public void setElem1(double inElem1) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // As with setElem0, this needs a wrapped array and writes only index 1.
        CosNumeric cosNumeric = getCosObject().getDocument().createCosNumeric(inElem1);
        getCosArray().extendIfNecessaryAndSet(1, cosNumeric);
    }

    public boolean hasElem1() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return false;

        CosObject cosObj = getCosArray().get(1);
        return cosObj != null;
    }

    public double getElem2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return 0;

        double result = 0;
        CosObject cosObj = getCosArray().get(2);
        if (cosObj instanceof CosNumeric)
            result = ((CosNumeric) cosObj).doubleValue();

        return result;
    }

    public void setElem2(double inElem2) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosNumeric cosNumeric = getCosObject().getDocument().createCosNumeric(inElem2);
        getCosArray().extendIfNecessaryAndSet(2, cosNumeric);
    }

    public boolean hasElem2() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return false;

        CosObject cosObj = getCosArray().get(2);
        return cosObj != null;
    }

    public double getElem3() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return 0;

        double result = 0;
        CosObject cosObj = getCosArray().get(3);
        if (cosObj instanceof CosNumeric)
            result = ((CosNumeric) cosObj).doubleValue();

        return result;
    }

    public void setElem3(double inElem3) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosNumeric cosNumeric = getCosObject().getDocument().createCosNumeric(inElem3);
        getCosArray().extendIfNecessaryAndSet(3, cosNumeric);
    }

    public boolean hasElem3() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return false;

        CosObject cosObj = getCosArray().get(3);
        return cosObj != null;
    }

    public ASString getElem4() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Index 4 is the only string slot, and null is its default for an absent array, a missing
        // element or a non-string element.
        if (getCosArray() == null)
            return null;

        ASString result = null;
        CosObject cosObj = getCosArray().get(4);
        if (cosObj instanceof CosString)
            result = new ASString(((CosString) cosObj).byteArrayValue());

        return result;
    }

    public void setElem4(String inElem4) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A null argument stores a null object in slot 4 instead of removing it. Afterwards
        // hasElem4 reports true, because the slot holds a non-null object.
        CosScalar newCosObject = (inElem4 == null)
                ? getCosObject().getDocument().createCosNull()
                : getCosObject().getDocument().createCosString(inElem4);
        getCosArray().extendIfNecessaryAndSet(4, newCosObject);
    }

    public void setElem4(byte[] inElem4) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The byte overload handles null the same way. A non-null array becomes a string element
        // from those bytes.
        CosScalar newCosObject = (inElem4 == null)
                ? getCosObject().getDocument().createCosNull()
                : getCosObject().getDocument().createCosString(inElem4);
        getCosArray().extendIfNecessaryAndSet(4, newCosObject);
    }

    public boolean hasElem4() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (getCosArray() == null)
            return false;

        CosObject cosObj = getCosArray().get(4);
        // Like the numeric has methods, this checks presence only, so a non-string element at
        // index 4 still counts.
        return cosObj != null;
    }
}
