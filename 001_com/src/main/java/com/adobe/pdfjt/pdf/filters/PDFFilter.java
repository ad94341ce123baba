/*
 * Wraps one entry of a stream's filter chain as a two-element COS array that holds the filter name
 * and its parameters, so the two always travel together. getInstance picks the wrapper class from
 * the first element: Crypt filters go to PDFFilterCrypt, and any other filter reuses a cached
 * wrapper when one exists. newInstance and makeFilterArray build a fresh array inside a document.
 * The getters read through element, which turns checked COS read errors into PDFRuntimeException,
 * so the getters declare no exceptions.
 */
package com.adobe.pdfjt.pdf.filters;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * One filter of a stream's filter chain, stored as the two-element array the COS layer uses:
 * the filter name, then its parameters dictionary or a null object.
 */
public class PDFFilter extends PDFCosObject
{
    protected PDFFilter(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps a [name parameters] array; a Crypt filter gets a PDFFilterCrypt. Null gives null
     * and a wrapper made before is reused.
     */
    public static PDFFilter getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // The name check runs before the cache lookup, so an array whose first element is /Crypt
        // always comes back as a PDFFilterCrypt and never as a plain PDFFilter.
        CosObject name = ((CosArray)cosObject).get(0);
        if (name instanceof CosName && ((CosName)name).nameValue() == ASName.k_Crypt)
        {
            return PDFFilterCrypt.getInstance(cosObject);
        }
        PDFFilter instance = PDFCosObject.getCachedInstance(cosObject, PDFFilter.class);
        if (instance == null)
        {
            instance = new PDFFilter(cosObject);
        }
        return instance;
    }

    /**
     * A filter of the given name; the parameters may be null.
     */
    public static PDFFilter newInstance(PDFDocument pdfDoc, ASName filterName, PDFFilterParams params)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFFilter(makeFilterArray(pdfDoc, filterName, params));
    }

    protected static CosArray makeFilterArray(PDFDocument pdfDoc, ASName filterName, PDFFilterParams params)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
        cosArray.addName(filterName);
        // The second slot is always filled, with a null object when there are no parameters, so
        // every array built here has exactly two elements and index 1 always means parameters.
        cosArray.add(params != null ? params.getCosObject() : pdfDoc.getCosDocument().createCosNull());
        return cosArray;
    }

    /**
     * The filter name, such as FlateDecode.
     */
    public ASName getFilterName()
    {
        CosObject name = element(0);
        // A first element that is not a name, such as a number, gives null instead of throwing.
        return name instanceof CosName ? ((CosName)name).nameValue() : null;
    }

    /**
     * The filter's parameters, or null when it has none.
     */
    public PDFFilterParams getParams()
    {
        // A one-element array, [/FlateDecode] say, has no parameter slot, so this returns null
        // before index 1 is read.
        if (getCosArray().size() < 2)
        {
            return null;
        }
        try
        {
            // The invalid-document error from wrapping the parameters is rethrown unchecked, in
            // the same way as element does, because this getter declares no exceptions.
            return PDFFilterParams.getInstance(element(1));
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
    }

    /**
     * An element of the [name parameters] array; read errors are rethrown unchecked, as the
     * filter list compares filters without declaring any.
     */
    private CosObject element(int index)
    {
        try
        {
            return getCosArray().get(index);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
    }
}
