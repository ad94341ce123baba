/*
 * Records a structure element whose type is not a standard ISO 32000-1 type. Besides the inherited
 * object location, it keeps the offending type name, which the fixed toString text leaves out.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorElementDoesNotUseStandardType extends PDFA2AbstractCatalogErrorCode {
	
	/**
	 * The offending structure type name. It can be replaced through the setter after construction
	 * and stays null if null was passed.
	 */
	private String structureTypeName;
	
	@Override
	public String toString() {		
		return "Structured PDF: Element does not use standard type in ISO 32000-1.";
	}
	
	public String getStructureTypeName() {
		return structureTypeName;
	}

	public void setStructureTypeName(String structureTypeName) {
		this.structureTypeName = structureTypeName;
	}

	public PDFA2CatalogErrorElementDoesNotUseStandardType(String structureTypeName,int objectNumber,int genNumber) {
		this.structureTypeName = structureTypeName;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
