/*
 * Keeps an ordered list of 3D node dictionaries in a CosArray and presents each element as a
 * PDF3DNode. newInstance starts an empty array in a document, and getInstance wraps an existing
 * one, reusing a cached wrapper when there is one. The base list class calls itemInstantiator to
 * turn each stored element into a node.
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

/** Array of 3D Node Dictionaries. */
public class PDF3DNodeArray extends PDFCosArrayList<PDF3DNode>
{
    private PDF3DNodeArray(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDF3DNodeArray newInstance(PDFDocument doc) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        CosArray arr = PDFCosObject.newCosArray(doc);
        return new PDF3DNodeArray(arr);
    }
	
    /**
     * Return a wrapper object for the given cosObject, use a cached object if possible.
     */
    public static PDF3DNodeArray getInstance(CosObject object)
            throws PDFInvalidDocumentException
    {
        if(PDFCosObject.checkNullCosObject(object)==null) 
        {
            return null;
        }
        PDF3DNodeArray retPDF3DNodeArray = PDFCosObject.getCachedInstance(object, PDF3DNodeArray.class);
        if (retPDF3DNodeArray == null)
        {
            retPDF3DNodeArray = new PDF3DNodeArray(object);
        }
        return retPDF3DNodeArray;
    }

    /* (non-Javadoc)
     * @see com.adobe.pdfjt.pdf.document.PDFCosArrayList#itemInstantiator(com.adobe.pdfjt.core.cos.CosObject)
     */
    @Override
    protected PDF3DNode itemInstantiator(CosObject co) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Delegating to PDF3DNode.getInstance means an element that is already wrapped comes back
        // as the same cached node object, and an element that checkNullCosObject reports as null
        // yields null.
        return PDF3DNode.getInstance(co);
    }


}
