package com.peldevo.shaded.com.rsa.jcp;

import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.TrustAnchor;

/**
 * A {@link java.security.cert.CertPathBuilderResult CertPathBuilderResult} implementation.  It holds
 * three values: the built path, the certificate chain's trust anchor (included in {@link com.peldevo.shaded.com.rsa.jcp.X509V1ValidatorResult X509V1ValidatorResult}) 
 * and the public key of the subject of the certificate chain.
 */
public class X509V1BuilderResult extends X509V1ValidatorResult implements CertPathBuilderResult {

	/**
	 * Set once and returned by reference. The trust anchor and the public key are held by
	 * X509V1ValidatorResult.
	 */
	private final CertPath certPath;

	/**
	 * @param certPath the built CertPath
	 * @param trustAnchor the trust anchor of the certification path
	 * @param publicKey the public key of the subject of the certificate chain
	 */
	public X509V1BuilderResult(CertPath certPath, TrustAnchor trustAnchor, PublicKey publicKey){
		// The superclass stores the anchor and key without any checks, so null values are
		// accepted.
		super(trustAnchor, publicKey);
		this.certPath = certPath;
	}

	/**
	 * Get the built CertPath.
	 * @return the built CertPath 
	 */
	@Override
	public CertPath getCertPath() {
		return this.certPath;
	}
}
