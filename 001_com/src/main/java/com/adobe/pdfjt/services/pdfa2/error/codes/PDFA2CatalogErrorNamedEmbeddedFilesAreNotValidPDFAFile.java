/*
 * Records a named embedded file that is not a compliant PDF/A document. It keeps the embedded
 * file's name alongside the inherited object and generation numbers, while the toString text stays
 * fixed.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2CatalogErrorNamedEmbeddedFilesAreNotValidPDFAFile extends PDFA2AbstractCatalogErrorCode {
	/**
	 * Name of the failing embedded file; the setter can replace it later.
	 */
	private String fileName;
	
	@Override
	public String toString() {
		return "Named Embedded PDF Document is not compliant with PDF/A.";
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public PDFA2CatalogErrorNamedEmbeddedFilesAreNotValidPDFAFile(String fileName,int objectNumber,int genNumber) {
		this.fileName = fileName;
		this.objectNumber = objectNumber;
		this.genNumber = genNumber;
	}

}
