/*
 * Declares what every CRL class provides: the issuer, the next update time, and a DER encoding
 * that getDERLen sizes and getDEREncoding writes, both under a tag selected by special. clone is
 * public and shallow, so subclasses with mutable fields must copy those fields themselves.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import java.util.Date;

/**
 * Base of the certificate revocation list classes.
 */
public abstract class CRL implements Cloneable {

    /** The issuer name. */
    public abstract X500Name getIssuerName();

    /** The time the next CRL is due, or null. */
    public abstract Date getNextUpdate();

    /** Length of the encoding with the tag given by special (0: plain SEQUENCE). */
    public abstract int getDERLen(int special) throws CertificateException;

    /** Writes the encoding at offset and returns its length. */
    public abstract int getDEREncoding(byte[] out, int offset, int special) throws CertificateException;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
