package com.peldevo.shaded.com.rsa.jcp;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.util.Set;

/**
 * Parameters for building an X.509 certificate chain.
 * <p>
 * Objects of this type contain both the parameters of the validator 
 * as well as the target certificate constraints of the builder.
 *
 * @see com.peldevo.shaded.com.rsa.jcp.X509V1ValidatorParameters
 */
public class X509V1BuilderParameters extends X509V1ValidatorParameters {
	
	/**
	 * May be null. The getter returns the same selector reference, so later changes the caller
	 * makes to it are seen here.
	 */
	private X509CertSelector targetCertConstraints;
	
	/**
	* Create a parameters object with the specified trust anchors and target
	* certificate constraints.
	*
	* @param trustAnchors
	*            - set of trust anchors.  Must be a non-null, non-empty Set of 
	*            java.security.cert.TrustAnchor objects.
	* @param targetCertConstraints
	*            - Criteria for an appropriate target certificate.
	*
	* @exception InvalidAlgorithmParameterException if the set of trust anchors is null or empty
	*/
	public X509V1BuilderParameters(Set<TrustAnchor> trustAnchors, X509CertSelector targetCertConstraints)
			throws InvalidAlgorithmParameterException {
		// The superclass rejects a null or empty trust-anchor set before the selector is stored.
		super(trustAnchors);
		this.targetCertConstraints = targetCertConstraints;
	}

	/**
	 * Get the target certificate criteria for these parameters.
	 *
	 * @return X509CertSelector
	 */
	public X509CertSelector getTargetCertConstraints(){
		return this.targetCertConstraints;
	}
}
