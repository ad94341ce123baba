/*
 * Holds a subfilter string, set once; PdfSignatureValidationCallback receives instances of this
 * type.
 */
package net.normelia.dsm.pades.pdf;

public class PdfSignatureInfo {

	private String subfilter;
	
	public PdfSignatureInfo(String subfilter) {
		this.subfilter = subfilter;
	}
	
	public String getSubfilter() {
		return subfilter;
	}
}
