/*
 * Carries one detached CMS signature read from a PDF: the subfilter goes to the superclass, and
 * the joined signed byte ranges and /Contents bytes are kept as given and returned as the same
 * arrays.
 */
package net.normelia.dsm.pades.pdf;

/**
 * Signature info for a detached CMS subfilter (adbe.pkcs7.detached, ETSI.CAdES.detached), holding
 * the signed byte ranges of the document and the CMS from /Contents exactly as passed in.
 */
public class PdfPKCS7SignatureInfo extends PdfSignatureInfo {

	private byte[] content;
	private byte[] cms;

	public PdfPKCS7SignatureInfo(String subfilter, byte[] content, byte[] cms) {
		super(subfilter);
		this.content = content;
		this.cms = cms;
	}

	public byte[] getContent() {
		return content;
	}

	public byte[] getCms() {
		return cms;
	}
}
