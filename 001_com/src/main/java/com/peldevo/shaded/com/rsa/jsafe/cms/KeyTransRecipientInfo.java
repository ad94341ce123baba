package com.peldevo.shaded.com.rsa.jsafe.cms;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * Contains information about a single recipient for a key transport algorithm.
 */
public interface KeyTransRecipientInfo extends RecipientInfo
{

    /**
     * Returns the issuer identifying the recipient's key.
     * 
     * @return Recipient issuer.
     */
    public X500Principal getIssuer();

    /**
     * Returns the serial number identifying the recipient's key.
     * 
     * @return Recipient serial number.
     */
    public BigInteger getSerialNumber();

    /**
     * Returns the SubjectKeyIdentifier identifying the recipient's key.
     * 
     * @return Recipient SubjectKeyIdentifier.
     */
    public byte[] getSubjectKeyIdentifier();
}
