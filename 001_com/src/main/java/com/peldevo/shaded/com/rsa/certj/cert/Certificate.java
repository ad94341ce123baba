/*
 * Declares what every certificate class provides: issuer and subject names, the serial number
 * octets, and a DER encoding that getDERLen sizes and getDEREncoding writes under a tag selected
 * by special. clone is made public but is a shallow Object.clone, so subclasses with mutable state
 * must copy it themselves.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

/**
 * Base of the certificate classes: a certificate has an issuer, a serial number and a DER
 * encoding.
 */
public abstract class Certificate implements Cloneable {

    /** The issuer name. */
    public abstract X500Name getIssuerName();

    /** The subject name. */
    public abstract X500Name getSubjectName();

    /** The serial number as the contents octets of its INTEGER. */
    public abstract byte[] getSerialNumber();

    /** Length of the encoding with the tag given by special (0: plain SEQUENCE). */
    public abstract int getDERLen(int special) throws CertificateException;

    /** Writes the encoding at offset and returns its length. */
    public abstract int getDEREncoding(byte[] out, int offset, int special) throws CertificateException;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
