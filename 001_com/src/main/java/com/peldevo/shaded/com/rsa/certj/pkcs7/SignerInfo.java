/*
 * Holds one signer's identity, algorithms and attributes, and produces its DER encoding once
 * SignedData has stored a signature in it. Every setter that changes what the signature covers or
 * how it is made sets encryptedDigest to null. SignedData.encodeContent treats that null as the
 * signal to sign again. Unauthenticated attributes are outside the signature and leave it in
 * place.
 */
package com.peldevo.shaded.com.rsa.certj.pkcs7;

import com.peldevo.shaded.com.rsa.asn1.ASN1;
import com.peldevo.shaded.com.rsa.asn1.ASN1Container;
import com.peldevo.shaded.com.rsa.asn1.ASN_Exception;
import com.peldevo.shaded.com.rsa.asn1.EncodedContainer;
import com.peldevo.shaded.com.rsa.asn1.EndContainer;
import com.peldevo.shaded.com.rsa.asn1.IntegerContainer;
import com.peldevo.shaded.com.rsa.asn1.OctetStringContainer;
import com.peldevo.shaded.com.rsa.asn1.SequenceContainer;
import com.peldevo.shaded.com.rsa.certj.cert.NameException;
import com.peldevo.shaded.com.rsa.certj.cert.X500Name;
import com.peldevo.shaded.com.rsa.certj.cert.X501Attributes;

import java.util.Arrays;

/**
 * A PKCS #7 SignerInfo: the signer's issuer and serial number, the digest and encryption
 * algorithms, the attributes and, once the SignedData is signed, the encrypted digest.
 */
public class SignerInfo {

    private X500Name issuer;
    private byte[] serialNumber;
    private String digestAlgorithm;
    private String encryptionAlgorithm;
    private X501Attributes authenticatedAttrs;
    private X501Attributes unauthenticatedAttrs;
    private byte[] encryptedDigest;

    public SignerInfo() {
    }

    /** Names the signer's certificate by its issuer and len serial number bytes at offset. */
    public void setIssuerAndSerialNumber(X500Name issuer, byte[] serialNumber, int offset, int len)
        throws PKCS7Exception {
        if (issuer == null || serialNumber == null)
            throw new PKCS7Exception("Issuer and serial number must be given.");
        this.issuer = issuer;
        // Copies bytes offset through offset + len - 1; a range running past the end is padded
        // with zero bytes, and a negative offset or len throws.
        this.serialNumber = Arrays.copyOfRange(serialNumber, offset, offset + len);
        encryptedDigest = null;
    }

    public X500Name getIssuerName() {
        return issuer;
    }

    public byte[] getSerialNumber() {
        // A copy, so callers cannot change the serial number used in the encoding or the database
        // lookup.
        return serialNumber == null ? null : serialNumber.clone();
    }

    /** Sets the digest algorithm, for instance "SHA256". */
    public void setDigestAlgorithm(String digestAlgorithm) throws PKCS7Exception {
        // The returned identifier is discarded; the call makes an unusable name fail here rather
        // than at encoding.
        Algorithms.digest(digestAlgorithm);
        this.digestAlgorithm = digestAlgorithm;
        encryptedDigest = null;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /** Sets the signature algorithm: "RSA", "DSA" or "ECDSA". */
    public void setEncryptionAlgorithm(String encryptionAlgorithm) throws PKCS7Exception {
        if (encryptionAlgorithm == null)
            throw new PKCS7Exception("Encryption algorithm is null.");
        this.encryptionAlgorithm = encryptionAlgorithm;
        encryptedDigest = null;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /** The authenticated attributes, or null when there are none. */
    public X501Attributes getAuthenticatedAttrs() throws PKCS7Exception {
        // The live object is returned, and SignedData.sign adds the contentType and messageDigest
        // attributes to it before signing.
        return authenticatedAttrs;
    }

    /** Sets the authenticated attributes; a signature made before is dropped. */
    public void setAuthenticatedAttrs(X501Attributes attributes) throws PKCS7Exception {
        authenticatedAttrs = attributes;
        encryptedDigest = null;
    }

    /** Sets the unauthenticated attributes; they are not signed. */
    public void setUnauthenticatedAttrs(X501Attributes attributes) throws PKCS7Exception {
        // encryptedDigest is kept because these attributes are not covered by the signature.
        unauthenticatedAttrs = attributes;
    }

    /** The signature value, or null until the SignedData has been signed. */
    public byte[] getEncryptedDigest() {
        return encryptedDigest == null ? null : encryptedDigest.clone();
    }

    /**
     * Package-private so only SignedData sets or clears the signature; the array is stored without
     * copying.
     */
    void setEncryptedDigest(byte[] signature) {
        encryptedDigest = signature;
    }

    /** The DER encoding of the IssuerAndSerialNumber. */
    byte[] issuerAndSerialNumber() throws PKCS7Exception {
        try {
            byte[] name = new byte[issuer.getDERLen(0)];
            issuer.getDEREncoding(name, 0, 0);
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new EncodedContainer(0, true, 0, name, 0, name.length),
                new IntegerContainer(0, true, 0, serialNumber, 0, serialNumber.length, true), new EndContainer()});
        } catch (NameException | ASN_Exception e) {
            throw new PKCS7Exception("Could not encode IssuerAndSerialNumber: " + e.getMessage());
        }
    }

    /** The DER encoding of this SignerInfo; it must be signed. */
    byte[] encode() throws PKCS7Exception {
        // encode can run only after signing, because the encrypted digest is a required field.
        if (issuer == null || digestAlgorithm == null || encryptionAlgorithm == null || encryptedDigest == null)
            throw new PKCS7Exception("SignerInfo is not complete.");
        byte[] ias = issuerAndSerialNumber();
        byte[] digestId = Algorithms.digest(digestAlgorithm);
        byte[] encryptionId = Algorithms.digestEncryption(digestAlgorithm, encryptionAlgorithm);
        // Each attribute set is encoded under its own special value, and the present flags below
        // leave either field out when it is null.
        byte[] auth = authenticatedAttrs == null ? null : encodeAttributes(authenticatedAttrs, 0x800000);
        byte[] unauth = unauthenticatedAttrs == null ? null : encodeAttributes(unauthenticatedAttrs, 0x800001);
        try {
            return ASN1.derEncode(new ASN1Container[] {new SequenceContainer(0),
                new IntegerContainer(0, true, 0, 1),
                new EncodedContainer(0, true, 0, ias, 0, ias.length),
                new EncodedContainer(0, true, 0, digestId, 0, digestId.length),
                new EncodedContainer(0, auth != null, 0, auth, 0, auth == null ? 0 : auth.length),
                new EncodedContainer(0, true, 0, encryptionId, 0, encryptionId.length),
                new OctetStringContainer(0, true, 0, encryptedDigest, 0, encryptedDigest.length),
                new EncodedContainer(0, unauth != null, 0, unauth, 0, unauth == null ? 0 : unauth.length),
                new EndContainer()});
        } catch (ASN_Exception e) {
            throw new PKCS7Exception("Could not encode SignerInfo: " + e.getMessage());
        }
    }

    /** The attributes as SET OF with the tag given by special. */
    static byte[] encodeAttributes(X501Attributes attributes, int special) {
        // The buffer is sized by getDERLen with the same special value later used to fill it, so
        // the two calls must agree.
        byte[] out = new byte[attributes.getDERLen(special)];
        attributes.getDEREncoding(out, 0, special);
        return out;
    }
}
