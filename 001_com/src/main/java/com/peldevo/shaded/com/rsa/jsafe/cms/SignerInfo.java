package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.math.BigInteger;
import javax.security.auth.x500.X500Principal;

/**
 * A signer of signed data: read from a SignedData by its decoder, or made by
 * {@link InfoObjectFactory#newSignerInfo} for its encoder.
 */
public interface SignerInfo
{
    /**
     * @return the signed attributes; empty if there are none
     */
    public Attribute[] getSignedAttributes();

    /**
     * @return the unsigned attributes; empty if there are none
     */
    public Attribute[] getUnsignedAttributes();

    /**
     * @return the issuer of the signer's certificate, or {@code null} when the signer is
     *         identified by its subject key identifier
     */
    public X500Principal getIssuer();

    /**
     * @return the serial number of the signer's certificate, or {@code null} when the signer
     *         is identified by its subject key identifier
     */
    public BigInteger getSerialNumber();

    /**
     * @return the subject key identifier of the signer's certificate, or {@code null} when the
     *         signer is identified by issuer and serial number
     */
    public byte[] getSubjectKeyIdentifier();
}
