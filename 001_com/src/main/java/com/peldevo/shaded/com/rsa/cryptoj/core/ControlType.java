/*
 * Defines a fixed set of named object identifiers as singletons, registered in declaration order
 * in a static list. The method of maps an identifier back to its constant. Equality and hashing
 * use the identifier only, so a constant and an instance that of made for the same identifier are
 * equal, and OWF equals SHA1. An identifier with no constant gets a fresh, unregistered instance
 * on each call, named by its dotted form, so == holds between results of of only for the
 * constants.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The object identifiers of the PKCS #12, CRMF and certificate structures the key store and
 * request code read and write. Each constant exists once, so constants can be compared with
 * {@code ==}.
 */
public final class ControlType
{
    /**
     * Must be declared before the constants: static fields initialize in text order, and each
     * constant's constructor adds itself to this list. Placed below them, the first constant would
     * fail with a NullPointerException. The list is written only during class initialization.
     */
    private static final List<ControlType> ALL = new ArrayList<ControlType>();

    /** CRMF control pkiArchiveOptions, 1.3.6.1.5.5.7.5.1.4. */
    public static final ControlType ARCHIVE_OPTIONS = new ControlType("ARCHIVE_OPTIONS", "1.3.6.1.5.5.7.5.1.4");

    /** CRMF control authenticator, 1.3.6.1.5.5.7.5.1.2. */
    public static final ControlType AUTHENTICATOR = new ControlType("AUTHENTICATOR", "1.3.6.1.5.5.7.5.1.2");

    /** certificate extension authorityKeyIdentifier, 2.5.29.35. */
    public static final ControlType AUTHORITY_KEY_IDENTIFIER = new ControlType("AUTHORITY_KEY_IDENTIFIER", "2.5.29.35");

    /** PKCS #12 certBag, 1.2.840.113549.1.12.10.1.3. */
    public static final ControlType CERT_BAG = new ControlType("CERT_BAG", "1.2.840.113549.1.12.10.1.3");

    /** CRMF registration info certReq, 1.3.6.1.5.5.7.5.2.2. */
    public static final ControlType CERT_REQUEST = new ControlType("CERT_REQUEST", "1.3.6.1.5.5.7.5.2.2");

    /** PKCS #7 data, 1.2.840.113549.1.7.1. */
    public static final ControlType DATA = new ControlType("DATA", "1.2.840.113549.1.7.1");

    /** PKCS #7 encryptedData, 1.2.840.113549.1.7.6. */
    public static final ControlType ENCRYPTED_DATA = new ControlType("ENCRYPTED_DATA", "1.2.840.113549.1.7.6");

    /** PKCS #9 friendlyName, 1.2.840.113549.1.9.20. */
    public static final ControlType FRIENDLY_NAME = new ControlType("FRIENDLY_NAME", "1.2.840.113549.1.9.20");

    /** PKCS #9 localKeyId, 1.2.840.113549.1.9.21. */
    public static final ControlType LOCAL_KEY_ID = new ControlType("LOCAL_KEY_ID", "1.2.840.113549.1.9.21");

    /** HMAC-SHA1, the MAC of password-based MAC, 1.3.6.1.5.5.8.1.2. */
    public static final ControlType MAC_ALG = new ControlType("MAC_ALG", "1.3.6.1.5.5.8.1.2");

    /** OCSP nonce extension, 1.3.6.1.5.5.7.48.1.2. */
    public static final ControlType OCSP_NONCE = new ControlType("OCSP_NONCE", "1.3.6.1.5.5.7.48.1.2");

    /** CRMF control oldCertID, 1.3.6.1.5.5.7.5.1.5. */
    public static final ControlType OLD_CERT_ID = new ControlType("OLD_CERT_ID", "1.3.6.1.5.5.7.5.1.5");

    /** SHA-1, the one-way function of password-based MAC, 1.3.14.3.2.26. */
    public static final ControlType OWF = new ControlType("OWF", "1.3.14.3.2.26");

    /** PKCS #5 PBES2, 1.2.840.113549.1.5.13. */
    public static final ControlType PBES2 = new ControlType("PBES2", "1.2.840.113549.1.5.13");

    /** password-based MAC, 1.2.840.113533.7.66.13. */
    public static final ControlType PBM_MAC = new ControlType("PBM_MAC", "1.2.840.113533.7.66.13");

    /** PKCS #12 pbeWithSHAAnd3-KeyTripleDES-CBC, 1.2.840.113549.1.12.1.3. */
    public static final ControlType PKCS12_PBE = new ControlType("PKCS12_PBE", "1.2.840.113549.1.12.1.3");

    /** CRMF control protocolEncrKey, 1.3.6.1.5.5.7.5.1.6. */
    public static final ControlType PROTOCOL_ENCRYPTION_KEY = new ControlType("PROTOCOL_ENCRYPTION_KEY", "1.3.6.1.5.5.7.5.1.6");

    /** CRMF control pkiPublicationInfo, 1.3.6.1.5.5.7.5.1.3. */
    public static final ControlType PUBLICATION_INFO = new ControlType("PUBLICATION_INFO", "1.3.6.1.5.5.7.5.1.3");

    /** CRMF control regToken, 1.3.6.1.5.5.7.5.1.1. */
    public static final ControlType REGISTRATION_TOKEN = new ControlType("REGISTRATION_TOKEN", "1.3.6.1.5.5.7.5.1.1");

    /** CRMF registration info utf8Pairs, 1.3.6.1.5.5.7.5.2.1. */
    public static final ControlType REG_INFO_UTF8_PAIRS = new ControlType("REG_INFO_UTF8_PAIRS", "1.3.6.1.5.5.7.5.2.1");

    /** PKCS #12 safeContentsBag, 1.2.840.113549.1.12.10.1.6. */
    public static final ControlType SAFE_CONTENTS_BAG = new ControlType("SAFE_CONTENTS_BAG", "1.2.840.113549.1.12.10.1.6");

    /** PKCS #12 secretBag, 1.2.840.113549.1.12.10.1.5. */
    public static final ControlType SECRET_BAG = new ControlType("SECRET_BAG", "1.2.840.113549.1.12.10.1.5");

    /** X.520 serialNumber attribute, 2.5.4.5. */
    public static final ControlType SERIAL_NUMBER_ATTR = new ControlType("SERIAL_NUMBER_ATTR", "2.5.4.5");

    /** SHA-1, 1.3.14.3.2.26. */
    public static final ControlType SHA1 = new ControlType("SHA1", "1.3.14.3.2.26");

    /** PKCS #12 pkcs8ShroudedKeyBag, 1.2.840.113549.1.12.10.1.2. */
    public static final ControlType SHROUDED_KEY_BAG = new ControlType("SHROUDED_KEY_BAG", "1.2.840.113549.1.12.10.1.2");

    /** certificate extension subjectKeyIdentifier, 2.5.29.14. */
    public static final ControlType SUBJECT_KEY_IDENTIFIER = new ControlType("SUBJECT_KEY_IDENTIFIER", "2.5.29.14");

    /** PKCS #9 x509Certificate certificate type, 1.2.840.113549.1.9.22.1. */
    public static final ControlType X509_CERT = new ControlType("X509_CERT", "1.2.840.113549.1.9.22.1");

    /**
     * The constant's field name for the constants, or the dotted identifier for instances made by
     * of.
     */
    private final String name;

    /**
     * The identity of the type; equals, hashCode and toString all use it.
     */
    private final AlgorithmId oid;

    private ControlType(String name, String oid)
    {
        // Only this constructor registers the instance, and only the constants call it, so the
        // list is filled once and never grows afterwards.
        this(name, new AlgorithmId(oid));
        ALL.add(this);
    }

    /**
     * Builds an instance without registering it; of uses this for identifiers that have no
     * constant.
     */
    private ControlType(String name, AlgorithmId oid)
    {
        this.name = name;
        this.oid = oid;
    }

    /**
     * @return the object identifier value
     */
    public AlgorithmId getOid()
    {
        return oid;
    }

    /**
     * Same as {@link #getOid()}.
     */
    public AlgorithmId getAlgorithmId()
    {
        return oid;
    }

    /**
     * The constant with the given identifier, or, for an identifier that is not one of them, a
     * new instance for it. SHA1 and OWF share an identifier; SHA1 is returned for it.
     *
     * @param oid the identifier
     * @return the type
     */
    public static ControlType of(AlgorithmId oid)
    {
        ControlType found = null;
        for (ControlType t : ALL) {
            // Scans every constant in declaration order and keeps the first match, unless SHA1
            // matches later. For 1.3.14.3.2.26, OWF is found first and then replaced by SHA1.
            if (t.oid.equals(oid) && (found == null || t == SHA1)) {
                found = t;
            }
        }
        if (found != null) {
            return found;
        }
        // An unknown identifier gets a new instance named by its dotted form on each call, so two
        // calls give equal but distinct objects.
        return new ControlType(oid.getOid(), oid);
    }

    @Override
    public boolean equals(Object o)
    {
        // Only the identifier is compared, never the name, so OWF.equals(SHA1) is true even though
        // they are different constants.
        return o instanceof ControlType && oid.equals(((ControlType) o).oid);
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing only the identifier, so equal types always land in the same
        // hash bucket.
        return oid.hashCode();
    }

    /**
     * @return the identifier in dotted form, the name under which the provider finds the
     *         algorithm
     */
    @Override
    public String toString()
    {
        // Gives the dotted form, not the constant's name; getName gives the name.
        return oid.getOid();
    }

    /**
     * @return the name of the constant
     */
    public String getName()
    {
        return name;
    }
}
