/*
 * Base class for the certificate extensions. It keeps the OID contents octets, the criticality, a
 * type number and a name, and getInstance maps an OID to a subclass. A subclass constructor sets
 * its own type number, default criticality and OID. getInstance then replaces the criticality with
 * the flag it is given and has the subclass decode its value.
 */
package com.peldevo.shaded.com.rsa.certj.cert.extensions;

import com.peldevo.shaded.com.rsa.asn1.ASN1Template;
import com.peldevo.shaded.com.rsa.certj.cert.CertExtension;
import com.peldevo.shaded.com.rsa.certj.cert.CertificateException;

import java.util.Arrays;

/**
 * Base of the certificate extensions. A subclass sets its type flag, name and OID and reads or
 * writes the value; this class keeps the OID and the criticality.
 */
public abstract class X509V3Extension implements CertExtension, Cloneable {

    /** anyPolicy 2.5.29.32.0 (OID contents octets). */
    public static final byte[] ANY_POLICY_OID = {0x55, 0x1D, 0x20, 0x00};

    /** keyUsage 2.5.29.15 */
    public static final byte[] KEY_USAGE_OID = {0x55, 0x1D, 0x0F};

    /** subjectAltName 2.5.29.17 */
    public static final byte[] SUBJECT_ALT_NAME_OID = {0x55, 0x1D, 0x11};

    /** certificatePolicies 2.5.29.32 */
    public static final byte[] CERT_POLICIES_OID = {0x55, 0x1D, 0x20};

    /**
     * VeriSign Netscape InBox extension, first version, under VeriSign's certificate extension
     * arc 2.16.840.1.113733.1.6 (the last arc is not confirmed by any caller).
     */
    public static final byte[] VERISIGN_NETSCAPE_INBOX_V1_OID =
        {0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x86, (byte) 0xF8, 0x45, 0x01, 0x06, 0x0D};

    /** VeriSign Netscape InBox extension, second version (see the first). */
    public static final byte[] VERISIGN_NETSCAPE_INBOX_V2_OID =
        {0x60, (byte) 0x86, 0x48, 0x01, (byte) 0x86, (byte) 0xF8, 0x45, 0x01, 0x06, 0x0F};

    /** The extension type (for the id-ce extensions, the last arc of the OID). */
    protected int extensionTypeFlag;

    /**
     * Set by the subclass constructor, then overwritten by getInstance.
     */
    protected boolean criticality;

    protected String extensionTypeString;

    /** Template of the whole extension, built by an encoding and dropped after it. */
    protected ASN1Template asn1Template;

    /**
     * A private copy of the OID contents octets, or null.
     */
    private byte[] oid;

    /** Sets the OID (contents octets) of this extension. */
    protected void setSpecialOID(byte[] oid) {
        // Cloned, so changes to the caller's array, including the public OID constants, never
        // reach this extension.
        this.oid = oid == null ? null : oid.clone();
    }

    public int getExtensionType() {
        return extensionTypeFlag;
    }

    /** Copies the values this class holds into other. */
    protected void copyValues(X509V3Extension other) {
        other.extensionTypeFlag = extensionTypeFlag;
        other.criticality = criticality;
        other.extensionTypeString = extensionTypeString;
        // The other extension gets its own OID array; asn1Template is not copied.
        other.oid = oid == null ? null : oid.clone();
    }

    /** Drops the encoding state. */
    protected void reset() {
        asn1Template = null;
    }

    /**
     * Builds the extension for oid from its value, or returns null when the OID is not one this
     * package reads (key usage, subject alternative name, certificate policies).
     */
    public static X509V3Extension getInstance(byte[] oid, boolean critical, byte[] value, int offset)
        throws CertificateException {
        X509V3Extension extension;
        // Compared by content, so the array only needs to hold the same octets as one of the
        // constants.
        if (Arrays.equals(oid, KEY_USAGE_OID))
            extension = new KeyUsage();
        else if (Arrays.equals(oid, SUBJECT_ALT_NAME_OID))
            extension = new SubjectAltName();
        else if (Arrays.equals(oid, CERT_POLICIES_OID))
            extension = new CertPolicies();
        else
            return null;
        // The caller's flag replaces the subclass default. If decodeValue throws, no extension is
        // returned.
        extension.criticality = critical;
        extension.decodeValue(value, offset);
        return extension;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the clone refers to the same OID array and template
        // as the original.
        return super.clone();
    }
}
