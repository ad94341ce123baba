/*
 * Names one recipient's certificate by issuer and serial number and carries the RSA-encrypted
 * content key. EnvelopedData sets the key when encrypting or reading, and reads it back when
 * encoding or decrypting.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.certj.cert.X500Name;

import java.util.Arrays;

/**
 * A PKCS #7 RecipientInfo: the recipient's certificate, named by issuer and serial number, the
 * key encryption algorithm ("RSA") and the encrypted content key.
 */
public class RecipientInfo {

    private X500Name issuer;
    private byte[] serialNumber;
    private String encryptionAlgorithm;
    private byte[] encryptedKey;

    public RecipientInfo() {
    }

    /** Names the recipient's certificate by its issuer and len serial number bytes at offset. */
    public void setIssuerAndSerialNumber(X500Name issuer, byte[] serialNumber, int offset, int len)
        throws PKCS7Exception {
        // Both are required. The serial bytes are copied, so later changes to the caller's array
        // do not reach this object, while the issuer object is kept as given.
        if (issuer == null || serialNumber == null)
            throw new PKCS7Exception("Issuer and serial number must be given.");
        this.issuer = issuer;
        this.serialNumber = Arrays.copyOfRange(serialNumber, offset, offset + len);
    }

    public X500Name getIssuerName() {
        return issuer;
    }

    public byte[] getSerialNumber() {
        // Returns a copy, or null before setIssuerAndSerialNumber has been called.
        return serialNumber == null ? null : serialNumber.clone();
    }

    /** Sets the key encryption algorithm; only "RSA" is supported. */
    public void setEncryptionAlgorithm(String algorithm) throws PKCS7Exception {
        // Matching ignores case, and any name other than RSA is refused.
        if (!"RSA".equalsIgnoreCase(algorithm))
            throw new PKCS7Exception("Unsupported key encryption algorithm " + algorithm + ".");
        encryptionAlgorithm = algorithm;
    }

    byte[] getEncryptedKey() {
        return encryptedKey;
    }

    void setEncryptedKey(byte[] encryptedKey) {
        // The key array is stored and returned without copying.
        this.encryptedKey = encryptedKey;
    }
}
