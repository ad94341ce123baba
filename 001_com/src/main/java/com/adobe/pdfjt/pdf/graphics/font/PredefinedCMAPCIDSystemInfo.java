package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;

/**
 * The class that denotes the CIDSystemInfo dictionary of a predefined CMap,
 * formed from the CMap's Registry, Ordering and Supplement values.
 */
public class PredefinedCMAPCIDSystemInfo implements CIDSystemInfo {
	/**
	 * The values are kept as given, with no check or copy.
	 */
	private ASString registry;
	private ASString ordering;
	private Integer supplement;

	/**
	 * Constructs a CIDSystemInfo dictionary for a predefined CMap with 
	 * registry, order and supplement values passed.
	 * @param registry The Registry string
	 * @param ordering The Ordering string
	 * @param supplement The supplement value
	 */
	public PredefinedCMAPCIDSystemInfo(ASString registry, ASString ordering, Integer supplement) {

		this.registry = registry;
		this.ordering = ordering;
		this.supplement = supplement;
	}
	
	@Override
	public ASString getRegistry() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
		return this.registry;
	}

	@Override
	public ASString getOrdering() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
		return this.ordering;
	}

	@Override
	public int getSupplement() throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException {
		// The value is unboxed on return, so a null supplement makes this method throw
		// NullPointerException.
		return this.supplement;
	}

}
