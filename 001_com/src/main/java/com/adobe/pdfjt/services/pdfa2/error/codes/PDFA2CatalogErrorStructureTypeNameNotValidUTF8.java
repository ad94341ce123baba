/*
 * Records a structure type name that is not valid UTF-8. It keeps the offending name next to the
 * inherited object location, and toString returns the same text whatever the name is.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorStructureTypeNameNotValidUTF8 extends PDFA2AbstractCatalogErrorCode {
	
	/**
	 * The offending name as a String, replaceable through the setter.
	 */
	private String structureTypeName;
	
	@Override
	public String toString() {		
		return "Structure type name is not a valid UTF-8 string.";
	}
	
	public String getStructureTypeName() {
		return structureTypeName;
	}

	public void setStructureTypeName(String structureTypeName) {
		this.structureTypeName = structureTypeName;
	}

	public PDFA2CatalogErrorStructureTypeNameNotValidUTF8(String structureTypeName,int objectNumber,int genNumber) {
		this.structureTypeName = structureTypeName;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
