package com.peldevo.shaded.com.rsa.jsafe.cms;

import java.math.BigInteger;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

/**
 * Contains information about a recipient for a key agreement algorithm.
 */
public interface KeyAgreeRecipientInfo extends RecipientInfo
{
    /**
     * Return the issuer of the originator's key.
     * 
     * @return Issuer of the originator's key.
     */
    public X500Principal getOrigIssuer();

    /**
     * Return the serial number of the originator's key.
     * 
     * @return Originator's serial number.
     */
    public BigInteger getOrigSerialNumber();

    /**
     * Return the subject key identifier of the originator's key.
     * 
     * @return Subject key identifier of the originator's key.
     */
    public byte[] getOrigSubjectKeyIdentifier();

    /**
     * Return the public key of the originator.
     * 
     * @return Originator's public key.
     */
    public PublicKey getOrigPublicKey();

    /**
     * Returns the issuer identifying the recipient's key.
     * 
     * @return Recipient issuer.
     */
    public X500Principal getRecipientIssuer();

    /**
     * Returns the serial number identifying the recipient's key.
     * 
     * @return Recipient serial number.
     */
    public BigInteger getRecipientSerialNumber();

    /**
     * Returns the SubjectKeyIdentifier identifying the recipient's key.
     * 
     * @return Recipient SubjectKeyIdentifier.
     */
    public byte[] getRecipientSubjectKeyIdentifier();

}
