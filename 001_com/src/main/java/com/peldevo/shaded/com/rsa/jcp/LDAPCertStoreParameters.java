/*
 * Holds the settings used to reach and search an LDAP directory as a certificate store. The
 * descriptive name and network address are fixed at construction. The port, authentication type,
 * limits, attribute lists, search root, priority and credentials have defaults, and all but the
 * port have setters. The two host-name constructors resolve the name with InetAddress.getByName
 * and reuse it as the descriptive name, so they can throw UnknownHostException. clone copies field
 * references only.
 */
package com.peldevo.shaded.com.rsa.jcp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertStoreParameters;

/**
 * Class that is used for storing the information about an LDAP repository in a
 * CertStore.
 */
public final class LDAPCertStoreParameters implements CertStoreParameters {

	/**
	 * Constant for indicating no authentication is required.
	 */
	public static final int LDAP_AUTH_NONE = 0;

	/**
	 * Constant for indicating simple authentication is required.
	 */
	public static final int LDAP_AUTH_SIMPLE = 1;

	private static final int DEFAULT_AUTH_TYPE = LDAP_AUTH_NONE;

	/**
	 * Used both by the field initializer and by the single-argument host-name constructor.
	 */
	private static final int DEFAULT_PORT = 389;

	private static final int DEFAULT_SIZE_LIMIT = 200;

	private static final int DEFAULT_TIME_LIMIT = 0;

	/**
	 * The attribute settings are comma-separated names held as plain strings; this class neither
	 * parses nor checks them.
	 */
	private static final String DEFAULT_BASE_DN_ATTRS = "o,ou"; //$NON-NLS-1$

	private static final String DEFAULT_SEARCH_FILTER_ATTRS = "cn"; //$NON-NLS-1$

	private static final String DEFAULT_CERTIFICATE_ATTRS = "usercertificate;binary,caCertificate;binary"; //$NON-NLS-1$

	private static final String DEFAULT_CERTIFICATE_REVOCATION_ATTRS = "authorityRevocationList;binary,certificateRevocationList;binary"; //$NON-NLS-1$

	private static final int DEFAULT_SEARCH_PRIORITY = 2;

	// Set in constructor
	private final String descriptiveName;

	/**
	 * This field has no setter, so the address stays the one passed in or resolved at
	 * construction.
	 */
	private final InetAddress networkAddress;

	// Read-write values
	private int portNumber = DEFAULT_PORT;

	private int authType = DEFAULT_AUTH_TYPE;

	private int sizeLimit = DEFAULT_SIZE_LIMIT;

	private int timeLimit = DEFAULT_TIME_LIMIT;

	private String baseDNAttrs = DEFAULT_BASE_DN_ATTRS;

	private String searchRoot = ""; //$NON-NLS-1$

	private String searchFilterAttrs = DEFAULT_SEARCH_FILTER_ATTRS;

	private String certificateAttrs = DEFAULT_CERTIFICATE_ATTRS;

	private String certificateRevocationAttrs = DEFAULT_CERTIFICATE_REVOCATION_ATTRS;

	private int searchPriority = 2;

	private String userDN;

	private String userPassword;

	public LDAPCertStoreParameters(final String descriptiveName,
	        final InetAddress networkAddress, final int ldapPort) {
		this.descriptiveName = descriptiveName;
		this.networkAddress = networkAddress;
		// The port is stored unchecked, unlike the size and time limits, so any int is accepted
		// here.
		portNumber = ldapPort;
	}

	public LDAPCertStoreParameters(final String hostName)
	        throws UnknownHostException {
		// The host name is resolved here, before the object exists, and also serves as the
		// descriptive name.
		this(hostName, InetAddress.getByName(hostName), DEFAULT_PORT);
	}

	public LDAPCertStoreParameters(final String hostName, final int ldapPort)
	        throws UnknownHostException {
		this(hostName, InetAddress.getByName(hostName), ldapPort);
	}

	public String getDescriptiveName() {
		return descriptiveName;
	}

	public InetAddress getNetworkAddress() {
		return networkAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(final int authType) {
		// Any value other than the two constants is ignored silently, leaving the previous type in
		// place.
		if (authType == LDAP_AUTH_NONE || authType == LDAP_AUTH_SIMPLE) {
			this.authType = authType;
		}
	}

	public int getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(final int sizeLimit) {
		// Negative values are ignored and the old limit kept; zero is accepted.
		if (sizeLimit >= 0) {
			this.sizeLimit = sizeLimit;
		}
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(final int timeLimit) {
		if (timeLimit >= 0) {
			this.timeLimit = timeLimit;
		}
	}

	public String getBaseDNAttrs() {
		return baseDNAttrs;
	}

	public void setBaseDNAttrs(final String baseDNAttrs) {
		// The string setters accept any value, including null, without checks.
		this.baseDNAttrs = baseDNAttrs;
	}

	public String getSearchRoot() {
		return searchRoot;
	}

	public void setSearchRoot(final String searchRoot) {
		this.searchRoot = searchRoot;
	}

	public String getSearchFilterAttrs() {
		return searchFilterAttrs;
	}

	public void setSearchFilterAttrs(final String searchFilterAttrs) {
		this.searchFilterAttrs = searchFilterAttrs;
	}

	public String getCertificateAttrs() {
		return certificateAttrs;
	}

	public void setCertificateAttrs(final String certificateAttrs) {
		this.certificateAttrs = certificateAttrs;
	}

	public String getCertificateRevocationAttrs() {
		return certificateRevocationAttrs;
	}

	public void setCertificateRevocationAttrs(
	        final String certificateRevocationAttrs) {
		this.certificateRevocationAttrs = certificateRevocationAttrs;
	}

	public int getSearchPriority() {
		return searchPriority;
	}

	public void setSearchPriority(final int searchPriority) {
		this.searchPriority = searchPriority;
	}

	public String getUserDN() {
		return userDN;
	}

	public void setUserDN(final String userDN) {
		this.userDN = userDN;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(final String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object clone() {
		try {
			// Every field is a primitive or a reference that the setters only replace, never
			// modify, so changing settings on the copy later leaves the original unchanged.
			final Object clone = super.clone();

			return clone;
		} catch (final CloneNotSupportedException ex) {
			// CertStoreParameters extends Cloneable, so super.clone does not throw here; the catch
			// exists only because the exception is checked.
			throw new InternalError(ex.toString());
		}
	}
}
