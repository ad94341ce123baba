/*
 * Wraps a CRL read from a BER buffer. DerElement extracts the plain DER, the JDK X.509
 * CertificateFactory parses it, and the issuer is turned into an X500Name at construction. Later
 * getters read from the parsed CRL. Output, equality and hashing use only the stored DER bytes.
 */
package com.peldevo.shaded.com.rsa.certj.cert;

import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;

/**
 * An X.509 CRL, kept as its DER encoding. The fields are read with the JDK's CRL parser.
 */
public class X509CRL extends CRL {

    private byte[] der;
    private java.security.cert.X509CRL parsed;
    private X500Name issuer;

    /**
     * Decodes the CRL at offset. special gives the tag the CRL carries in its context, 0 for a
     * plain SEQUENCE.
     */
    public X509CRL(byte[] ber, int offset, int special) throws CertificateException {
        try {
            // Strips any context tag given by special, which leaves the plain CRL SEQUENCE that
            // CertificateFactory reads.
            der = DerElement.read(ber, offset, special);
            parsed = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(der));
            // The issuer DER from X500Principal is an untagged SEQUENCE, so it is decoded with
            // special 0.
            issuer = new X500Name(parsed.getIssuerX500Principal().getEncoded(), 0, 0);
        } catch (ASN_Exception | NameException e) {
            throw new CertificateException("Could not decode X509CRL: " + e.getMessage());
        } catch (java.security.cert.CRLException | java.security.cert.CertificateException | ClassCastException e) {
            throw new CertificateException("Could not decode X509CRL: " + e.getMessage(), e);
        }
    }

    @Override
    public X500Name getIssuerName() {
        return issuer;
    }

    @Override
    public Date getNextUpdate() {
        // The JDK returns null when the CRL has no nextUpdate field.
        return parsed.getNextUpdate();
    }

    @Override
    public int getDERLen(int special) throws CertificateException {
        try {
            // Builds the tagged form with DerElement only to return its length.
            return DerElement.tagged(der, special).length;
        } catch (ASN_Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override
    public int getDEREncoding(byte[] out, int offset, int special) throws CertificateException {
        try {
            // Builds the tagged form again and writes it at offset; DerElement.write supplies the
            // returned length.
            return DerElement.write(DerElement.tagged(der, special), out, offset);
        } catch (ASN_Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof X509CRL && Arrays.equals(der, ((X509CRL) other).der);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(der);
    }
}
