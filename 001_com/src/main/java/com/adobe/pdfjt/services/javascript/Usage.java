/*
 * Reports to scripts whether a certificate supplied through the package-private setCertificate is
 * usable for end-user signing or encryption, as two read-only boolean properties. Both answers are
 * false unless the caller marked the certificate valid, and both then require an end-entity
 * certificate. Signing depends only on the digitalSignature key-usage bit, with a missing
 * key-usage extension counted as allowed. Encryption weighs key usage, extended key usage and the
 * invalid-algorithm flag given to setCertificate.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Scriptable;

@SuppressWarnings("serial")
public class Usage extends ESObject {

	private static final long serialVersionUID = -2104270120234779375L;

	@Override
	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	@Override
	protected ScriptTable getScriptTable() {
		return scriptTable;
	}

	/**
	 * Both properties have a getter only, so scripts cannot assign them.
	 */
	protected static final ScriptTable scriptTable = new ScriptTable("Usage.class",
		    new HashMap<String, Function>(0) {
        	private static final long serialVersionUID = 1L;
    	},
    	new HashMap<String, Property>(2) {
	private static final long serialVersionUID = 1L;
	{
			put("endUserEncryption", new Property(Usage.class,
                    "endUserEncryption",
                    "getEndUserEncryption",
                    null,
                    null,
                    false, 
                    false));
			put("endUserSigning", new Property(Usage.class,
                    "endUserSigning",
                    "getEndUserSigning",
                    null,
                    null,
                    false, 
                    false));
		}
    });

	/**
	 * Stays null until setCertificate gets a non-null certificate; a later call with null keeps
	 * the earlier certificate but still updates both flags.
	 */
	private X509Certificate x509Cert = null;
	private boolean isValid;
	private boolean isInvalidAlgorithm;
    /**
     * These two extended key usage identifiers are checked only when the certificate has no key
     * usage extension.
     */
    private static String encryptionOidPrimary = "1.3.6.1.4.1.311.10.3.4.1";
    private static String encryptionOidSecondary = "1.3.6.1.4.1.311.10.3.4";
    /**
     * Finding this identifier in the extended key usage list makes the encryption check return
     * true before the invalid-algorithm flag is looked at.
     */
    private static String anyExtendedKeyUsageOid = "2.5.29.37.0";

    @Override
    public String getClassName()
    {
        return "Usage";
    }

    public boolean getEndUserSigning()
    {
        if (!isValid)
            return false;
        else
            return hasEndUserSigningUsage();
    }

    public boolean getEndUserEncryption()
    {
        if (!isValid)
            return false;
        else
            return hasEndUserEncryptionUsage();
    }

    void setCertificate(X509Certificate certificate, boolean invalidAlgorithm, boolean isValid)
    {
        if (certificate != null)
            x509Cert = certificate;
        this.isValid = isValid;
        isInvalidAlgorithm = invalidAlgorithm;

    }

    /**
     * X509Certificate.getBasicConstraints returns -1 when the certificate is not a CA, which is
     * what marks it end-entity here.
     */
    private boolean isEndEntityCertificate()
    {
        return (x509Cert.getBasicConstraints() == -1);
    }

    private boolean hasEndUserEncryptionUsage()
    {
        if (!isEndEntityCertificate()) {
            return false;
        }
        try {
            boolean[] keyUsage = x509Cert.getKeyUsage();

            // keyUsage is null if no key usage is specified.
            if (keyUsage == null) {
                // no key usage specified. We will still verify
                // based on other stuff... so pass through
            } else if (!keyUsage[2] && !keyUsage[3] && !keyUsage[4]) {
                return false;
            }
            List<String> extendedKeyUsage = x509Cert.getExtendedKeyUsage();

            // If anyExtendedKeyUsage is one of the extended key usages,
            // then we return true immediately.
            if (extendedKeyUsage != null && extendedKeyUsage.contains(anyExtendedKeyUsageOid)) {
                return true;
            }
            // Without key usage, the extended key usages must include
            // one of these for the certificate to be usable for encryption.
            if (keyUsage == null && extendedKeyUsage != null) {
                if (!extendedKeyUsage.contains(encryptionOidPrimary) &&
                    !extendedKeyUsage.contains(encryptionOidSecondary)) {
                    return false;
                }
            }

            // If the algorithm is invalid we must return false
            if (isInvalidAlgorithm)
                return false;

            // now that all the checks are successful we return true
            return true;

        } catch (CertificateParsingException e) {
            // exception - just return false
            return false;
        }
    }
    
    private boolean hasEndUserSigningUsage()
    {
        if (!isEndEntityCertificate()) {
            return false;
        }
        // Bit 0 of getKeyUsage is digitalSignature.
        return (isKeyUsageBitSet(0));
    }

    private boolean isKeyUsageBitSet(int bit)
    {
        boolean[] keyUsage = x509Cert.getKeyUsage();
        // A certificate without a key usage extension counts as having every bit set, so it passes
        // the signing check.
        if (keyUsage != null) {
            return keyUsage[bit];
        } else
            return true;
    }
}
