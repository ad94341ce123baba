package com.peldevo.shaded.com.rsa.jcp;

import java.security.PublicKey;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.TrustAnchor;

/**
 * A {@link java.security.cert.CertPathValidatorResult CertPathValidatorResult} implementation.
 * It holds two values: the certification chain's trust anchor and the public key of the subject of the
 * certificate chain.
 */
public class X509V1ValidatorResult implements CertPathValidatorResult {

	/**
	 * Both fields are final and returned by reference. clone copies these references only.
	 */
	private final TrustAnchor trustAnchor;
	private final PublicKey publicKey;

	/**
	 * @param trustAnchor the trust anchor of the certification path
	 * @param publicKey the public key of the subject of the certificate chain
	 */
	public X509V1ValidatorResult(TrustAnchor trustAnchor, PublicKey publicKey){
		this.trustAnchor = trustAnchor;
		this.publicKey = publicKey;
	}

	/**
	 * Get the Trust Anchor
	 * @return TrustAnchor
	 */
	public TrustAnchor getTrustAnchor() {
		return this.trustAnchor;
	}

	/**
	 * Get the public key of the valid chain
	 * @return the public key
	 */
	public PublicKey getPublicKey() {
		return this.publicKey;
	}

	/**
	 * Returns a shallow copy of this result.
	 */
	@Override
	public Object clone() {
		try {
			// CertPathValidatorResult extends Cloneable, so super.clone is expected to succeed.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * String result from validation
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("X509V1ValidatorResult: [\n");
		// toString is called on both fields directly. A result built with a null anchor or key
		// therefore throws NullPointerException here.
		sb.append("  Trust Anchor: ").append(trustAnchor.toString()).append("\n");
		sb.append("  Subject Public Key: ").append(publicKey.toString()).append("\n");
		sb.append("]");
		return sb.toString();
	}
}
