/*
 * Wraps a PDF array as a list of form field nodes, building each item through
 * PDFFieldNode.getInstance with the includeIntermediate flag, and finds fields by linear search on
 * their qualified or partial name. The flag is mutable state shared by every caller of this
 * wrapper: getInstance and every iterator overload overwrite it, and the last write decides how
 * items are built.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Iterator;

public class PDFFieldList extends PDFCosArrayList<PDFFieldNode>
{
    /**
     * Read by itemInstantiator when an item is built; newInstance leaves it at the default false.
     */
    boolean includeIntermediate;
	
	private PDFFieldList(final CosObject obj)
		throws PDFInvalidDocumentException
	{
		super(obj);
	}

    public static PDFFieldList getInstance(final CosObject obj)
        throws PDFInvalidDocumentException
    {
        return getInstance(obj, false);
    }

    protected static PDFFieldList getInstance(final CosObject obj, final boolean includeIntermediate)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null) {
            return null;
        }

        PDFFieldList ffl = PDFCosObject.getCachedInstance(obj, PDFFieldList.class);
        if (ffl == null) {
            ffl = new PDFFieldList(obj);
        }

        // Assigned even when a cached wrapper is returned, so this call changes the flag on that
        // existing object.
        ffl.includeIntermediate = includeIntermediate;
        
        return ffl;
    }
    
    public static PDFFieldList newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
		CosArray instance = PDFCosObject.newCosArray(pdfDoc);
		return new PDFFieldList(instance);
    }

    @Override
    protected PDFFieldNode itemInstantiator(final CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Uses the flag's value at the moment the item is instantiated, not when this list was
        // created.
        return PDFFieldNode.getInstance(obj, includeIntermediate);
    }
	
    public PDFFieldNode getFieldFullyNamed(final String fieldName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (fieldName == null) {
            return null;
        }

        // iterator() resets the flag to false, so this lookup sees items built without
        // intermediate nodes; the first match in array order wins.
        Iterator<PDFFieldNode> i = iterator();
        while (i.hasNext()) {
        	final PDFFieldNode fieldNode = i.next();
        	if (fieldName.equals(fieldNode.getQualifiedName())) {
        		return fieldNode;
        	}
        }

        return null;
    }

    public PDFFieldNode getFieldNamed(final String fieldName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (fieldName == null) {
            return null;
        }

        Iterator<PDFFieldNode> i = iterator();
        while (i.hasNext()) {
        	final PDFFieldNode fieldNode = i.next();
        	// Null entries are skipped, and only the partial name is compared, so two fields under
        	// different parents can match and the earlier one is returned.
        	if (fieldNode != null && fieldName.equals(fieldNode.getPartialName())) {
        		return fieldNode;
        	}
        }

        return null;
    }
    
    @Override
    public Iterator<PDFFieldNode> iterator()
    {
    	return iterator(false);
    }
    
    public Iterator<PDFFieldNode> iterator(boolean includeIntermediate)
    {
    	// The flag is set before the iterator is created so items produced during iteration use
    	// it.
    	this.includeIntermediate = includeIntermediate;
    	return super.iterator();
    }

    @Override
    protected Iterator iterator(PDFCosArrayList.PDFObjectFilter filter)
    {
    	// The filtered form also resets the flag to false before iterating.
    	return iterator(filter, false);
    }

    protected Iterator iterator(PDFCosArrayList.PDFObjectFilter filter, boolean includeIntermediate)
    {
    	this.includeIntermediate = includeIntermediate;
    	return super.iterator(filter);
    }

}
