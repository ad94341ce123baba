/*
 * Keeps an ordered list of 3D cross-section dictionaries in a CosArray and presents each element
 * as a PDF3DCrossSection. newInstance creates an empty array in a document, and getInstance wraps
 * an existing array through the wrapper cache. The base list class relies on itemInstantiator to
 * turn each stored element into a typed object.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** Array of 3D Cross Section Dictionaries */
public class PDF3DSectionArray extends PDFCosArrayList<PDF3DCrossSection>
{
    private PDF3DSectionArray(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDF3DSectionArray newInstance(PDFDocument doc) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        CosArray arr = PDFCosObject.newCosArray(doc);
        return new PDF3DSectionArray(arr);
    }
	
    /**
     * Return a wrapper object for the given cosObject, use a cached object if possible.
     */
    public static PDF3DSectionArray getInstance(CosObject object)
            throws PDFInvalidDocumentException
    {
        // Null from checkNullCosObject returns null; otherwise a cached wrapper for the same array
        // is reused, and only a cache miss constructs a new one.
        if(PDFCosObject.checkNullCosObject(object)==null) 
        {
            return null;
        }
        PDF3DSectionArray retPDF3DSectionArray = PDFCosObject.getCachedInstance(object, PDF3DSectionArray.class);
        if (retPDF3DSectionArray == null)
        {
            retPDF3DSectionArray = new PDF3DSectionArray(object);
        }
        return retPDF3DSectionArray;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.document.PDFCosArrayList#itemInstantiator(com.adobe.pdfjt.core.cos.CosObject)
     */
    @Override
    protected PDF3DCrossSection itemInstantiator(CosObject co) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Each element is converted by PDF3DCrossSection.getInstance, so the element type's own
        // factory decides how a stored object is wrapped.
        return PDF3DCrossSection.getInstance(co);
    }

}
