/*
 * Maps ID strings to structure element dictionaries through the name tree base class. The base
 * class calls makeValueType to wrap stored values as elements and getCosObjectFromValue to unwrap
 * elements before storing them. getInstance wraps an existing tree and reuses a wrapper cached for
 * the same Cos object; newInstance starts an empty tree as a new dictionary in the document.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameTree;

/**
 * 
 * PDFStructureIDTree is a NameTree to identify Structure Elements by their ID values.
 */

public class PDFStructureIDTree extends PDFNameTree<PDFStructureElement> {

	private PDFStructureIDTree(CosObject cosObj) throws PDFInvalidDocumentException {
		super(cosObj);		
	}
	
	/**
	 * Create an instance of PDFStructureIDTree wrapped around a CosObject
	 * @param cosObj CosObject base type
	 */
	static PDFStructureIDTree getInstance(final CosObject cosObj) throws PDFInvalidDocumentException {
		
		// Input that checkNullCosObject rejects gives null, so callers must handle an absent tree.
		if (null == PDFCosObject.checkNullCosObject(cosObj)) {
			return null;
		}
		
		PDFStructureIDTree pdfStructureIDTree = PDFCosObject.getCachedInstance(cosObj, PDFStructureIDTree.class);
		if (pdfStructureIDTree == null) {
			pdfStructureIDTree = new PDFStructureIDTree(cosObj);
		}
		return pdfStructureIDTree;
	}


	/**
	 * Create a new instance of PDFStructureIDTree to build IDs Map
	 * @param document Original document
	 */
	public static PDFStructureIDTree newInstance(final PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
					
		CosDictionary tmp = PDFCosObject.newCosDictionary(document);
		
		return new PDFStructureIDTree(tmp);		
	}


	@Override
	protected PDFStructureElement makeValueType(CosObject cosObj)
			throws PDFInvalidStructureException, PDFInvalidDocumentException,
					PDFIOException, PDFSecurityException {
		// Values that checkNullCosObject rejects map to null. Anything else goes to the CosObject
		// overload of PDFStructureElement.getInstance, which builds a new wrapper each time.
		if (null == PDFCosObject.checkNullCosObject(cosObj)) {
		            return null;
		        } else {
		        	
		        return PDFStructureElement.getInstance(cosObj);
		        }
	}

	@Override
	protected CosObject getCosObjectFromValue(final PDFStructureElement se)
			throws PDFInvalidDocumentException, PDFIOException,
					PDFSecurityException {
		// The tree stores the element's own dictionary, so later lookups wrap that same object
		// again.
		return se.getCosObject();
	}
}
