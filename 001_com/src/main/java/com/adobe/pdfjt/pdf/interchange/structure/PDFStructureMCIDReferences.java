/*
 * Sparse array indexed by MCID, whose entries are structure element dictionaries and whose gaps
 * are Cos nulls. add grows the array with nulls up to the MCID and then places the element there.
 * get returns null for MCIDs past the end and otherwise wraps the stored entry as an element.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The class abstracts the "MCIDReferences" structure, a sparse array of
 * structure elements indexed by MCID.
 */

public class PDFStructureMCIDReferences extends PDFCosArrayList<PDFStructureElement>
{
	private PDFStructureMCIDReferences(CosObject cosObject) throws PDFInvalidDocumentException {
		super(cosObject);
	}
	
	public static PDFStructureMCIDReferences getInstance(CosObject cosObject) throws PDFInvalidDocumentException {
		if (null == PDFCosObject.checkNullCosObject(cosObject)) {
			return null;
		}
		
		PDFStructureMCIDReferences pdfStructureMCIDRefs = PDFCosObject.getCachedInstance(cosObject, PDFStructureMCIDReferences.class);
		if (pdfStructureMCIDRefs == null) {
			pdfStructureMCIDRefs = new PDFStructureMCIDReferences(cosObject);
		}
		
		return pdfStructureMCIDRefs;
	}
	
	
	public static PDFStructureMCIDReferences newInstance(PDFDocument document, PDFStructureMCID mcid, PDFStructureElement elem) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
		    PDFStructureMCIDReferences mcidReferences = new PDFStructureMCIDReferences(document.getCosDocument().createCosArray());
            // A new array is empty, so this first add pads it with nulls up to the MCID; for MCID
            // 3 the result is null, null, null, element.
            mcidReferences.add(mcid, elem);
            return mcidReferences;
	}
	
	/**  Place the item at the sparse location given in the mcid, padding the
	 *   array with nulls up to that location.
	 *   
	 *   @param mcid A non-null mcid object
	 *   @param elem A non-null PDFStructureElement object
	 *  
	 */
	
	public void add(PDFStructureMCID mcid, PDFStructureElement elem) throws PDFCosParseException, PDFIOException, PDFSecurityException  {
		int mcidVal = mcid.getMCID();
		int size = this.size();
		
		// Build a sparse array
		CosNull nullVal = getPDFDocument().getCosDocument().createCosNull();
		// Pads from the current end to just before the MCID. For example, size 2 and MCID 5 add
		// nulls at 2, 3 and 4, then the element is appended at 5, giving size 6.
		for (int i = size; i < mcidVal; i++) {
			getCosArray().add(i, nullVal);		
		}
		// An MCID inside the array overwrites its slot; for example, MCID 1 in a size-6 array
		// replaces whatever was at index 1. When the MCID equals the size, no padding happens and
		// the element is appended.
		if (mcidVal < size) {
			getCosArray().set(mcidVal, elem.getCosObject());
		} else {
			getCosArray().add(mcidVal, elem.getCosObject());
		}
	}
	
	
	public PDFStructureElement get(PDFStructureMCID mcid) throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
		int mcidVal = mcid.getMCID();	
		
		// MCIDs at or beyond the size give null without touching the array.
		if (mcidVal >= this.size()) {
			return null;
		}
		
		return itemInstantiator (getCosArray().get(mcidVal));
		
	}

	@Override
	protected PDFStructureElement itemInstantiator(CosObject item)
			throws PDFCosParseException, PDFIOException,
					PDFInvalidDocumentException, PDFSecurityException {
		return PDFStructureElement.getInstance(item);
	}
	
}
