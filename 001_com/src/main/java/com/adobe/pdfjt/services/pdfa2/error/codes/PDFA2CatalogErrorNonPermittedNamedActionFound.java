/*
 * Records a named action other than standard page navigation. It keeps the action's name with the
 * inherited object location, and the fixed message leaves the name out.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorNonPermittedNamedActionFound extends PDFA2AbstractCatalogErrorCode {
	/**
	 * Name of the disallowed named action, replaceable through the setter.
	 */
	private String name;
	
	@Override
	public String toString() {		
		return "Named action with a value other than standard page navigation used."; 
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PDFA2CatalogErrorNonPermittedNamedActionFound(String name,int objectNumber,int genNumber) {
		this.name = name;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}
}
