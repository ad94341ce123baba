/*
 * Bundles signature bytes, a hash and certificates with the inherited subfilter, all set once in
 * the constructor, so a validation callback gets them in one object.
 */
package net.normelia.dsm.pades.pdf;

import java.security.cert.Certificate;
import java.util.Collection;

public class PdfPKCS1SignatureInfo extends PdfSignatureInfo {

	private byte[] signature;
	private byte[] hash;
	private Collection<? extends Certificate> certs;
	
	public PdfPKCS1SignatureInfo(String subfilter, byte[] signature, byte[] hash, Collection<? extends Certificate> certs) {
		super(subfilter);
		this.signature = signature;
		this.hash = hash;
		this.certs = certs;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so changes by callers show here.
	 */
	public byte[] getSignature() {
		return signature;
	}
	
	public byte[] getHash() {
		return hash;
	}
	
	public Collection<? extends Certificate> getCerts() {
		return certs;
	}
}
