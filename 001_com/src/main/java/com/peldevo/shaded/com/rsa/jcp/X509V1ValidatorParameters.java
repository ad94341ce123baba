package com.peldevo.shaded.com.rsa.jcp;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPathParameters;
import java.security.cert.CertStore;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * This class holds the parameters used to validate or build an
 * X.509 certificate chain:
 * <ul>
 * <li>a non-empty set of trust anchors is required
 * <li>the validation date is unset until {@link #setDate setDate()} is called
 * <li>no additional certificate stores are set initially
 * <li>revocation checking is enabled initially
 * </ul>
 * Revocation checking can be disabled by calling
 * {@link #setRevocationEnabled setRevocationEnabled()} with a <code>false</code>
 * parameter.
 *
 * @see com.peldevo.shaded.com.rsa.jcp.X509V1BuilderParameters
 */
public class X509V1ValidatorParameters implements CertPathParameters {

	/**
	 * Always a read-only view over the caller's set. The set is not copied, so later changes the
	 * caller makes to it show through.
	 */
	private Set<TrustAnchor> trustAnchors;
	private Date date;
	/**
	 * Revocation checking stays on until setRevocationEnabled(false) is called.
	 */
	private boolean revocationEnabled = true;
	/**
	 * Assigned again only in clone, so each copy has its own list. Stores are kept in the
	 * order they were added.
	 */
	private List<CertStore> certStores = new ArrayList<CertStore>();

	/**
	* Create a parameters object with the specified trust anchors.
	*
	* @param trustAnchors Set of trust anchors to be used to validate the chain.  
	*        Must be a non-null, non-empty Set of java.security.cert.TrustAnchor objects.
	*
	* @exception InvalidAlgorithmParameterException if the set of trust anchors is null or empty
	*/
	public X509V1ValidatorParameters(Set<TrustAnchor> trustAnchors)
			throws InvalidAlgorithmParameterException {
		// A null set and an empty set both fail here, before any field is assigned.
		if (trustAnchors == null || trustAnchors.isEmpty()) {
			throw new InvalidAlgorithmParameterException(
					"The trustAnchors parameters must be non-null and a non-empty Set");
		}
		this.trustAnchors = Collections.unmodifiableSet(trustAnchors);
	}

	/**
	* Set the date used during certificate validation.
	*
	* @param date set the current date to be used during validation.
	*          If set to null, then the validation date will be set
	*          to the current system date.
	*/
	public void setDate(Date date) {
		if (date != null) {
			// Date is mutable, so it is cloned on the way in and on the way out. Otherwise the
			// caller could change the validation date after setting it.
			this.date = (Date) date.clone();
		} else {
			// Null fixes the date at the moment of this call. The stored date does not follow the
			// clock afterwards.
			this.date = new Date();
		}

	}

	/**
	* Get the date used during certificate validation, or null if it has not been set.
	*/
	public Date getDate() {
		// Null only while setDate has never been called. After any call, the field is never null
		// again.
		if (date != null) {
			return (Date) date.clone();
		} else {
			return null;
		}
	}

	/**
	 * Specify whether revocation checking should occur or not.
	 *
	 * @param enable - true enables revocation checking, false to disable revocation checking
	 */
	public void setRevocationEnabled(boolean enable) {
		this.revocationEnabled = enable;
	}

	/**
	 * Get the status of the revocation checking flag.
	 *
	 * @return true if revocation checking is enabled
	 */
	public boolean isRevocationEnabled() {
		return revocationEnabled;
	}

	/**
	 * Get the set of trust anchors for these parameters.
	 *
	 * @return Set 
	 */
	public Set<TrustAnchor> getTrustAnchors() {
		// This is the read-only view made by the constructor, so callers cannot add or remove
		// anchors through it.
		return trustAnchors;
	}

	/**
	 * Adds a <code>CertStore</code> to the end of the list of
	 * <code>CertStores</code> used to find certificates and CRLs.<BR>
	 *
	 * @param store the <code>CertStore</code> to add.
	 */
	public void addCertStore(CertStore store) {
		this.certStores.add(store);
	}

	/**
	 * Get the CertStores from these parameters.
	 *
	 * @return a <code>List</code> of CertStores
	 */
	public List<CertStore> getCertStores() {
		// A read-only view of the live list, so stores added later also appear in a list obtained
		// earlier.
		return Collections.unmodifiableList(certStores);
	}

	/**
	 * Makes a copy of these parameters.
	 *
	 * @return a copy of these parameters.
	 */
	@Override
	public Object clone() {
		try {
			X509V1ValidatorParameters copy = (X509V1ValidatorParameters) super.clone();
			// The clone gets its own read-only wrapper around the same anchors, which are not
			// copied. The shared Date is only ever handed out as a copy by getDate.
			copy.trustAnchors = Collections.unmodifiableSet(this.trustAnchors);
			copy.certStores = new ArrayList<CertStore>(this.certStores);
			return copy;
		} catch (CloneNotSupportedException e) {
			// CertPathParameters extends Cloneable, so this branch is not expected to run.
			throw new InternalError(e.toString());
		}
	}
}
