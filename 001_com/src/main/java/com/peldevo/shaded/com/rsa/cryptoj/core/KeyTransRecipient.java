/*
 * Represents one key transport recipient of CMS enveloped data, built either from a certificate to
 * encrypt a content-encryption key, or from a decoded KeyTransRecipientInfo to decrypt one. The
 * encoding constructor records the certificate with its issuer and serial number and picks PKCS #1
 * v1.5 or OAEP from the algorithm text. wrap then encrypts with the certificate's public key and
 * encodes the structure. The decoding constructor reads the recipient identifier, the algorithm
 * with its parameters and the encrypted key, which decryptKey later decrypts with the recipient's
 * private key. Both paths get their javax.crypto Cipher from cipher(), which maps the stored OID
 * and OAEP parameters to a JCA transformation.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.KeyContainer;
import com.peldevo.shaded.com.rsa.jsafe.cms.KeyTransRecipientInfo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

/**
 * A key transport recipient (RFC 5652, 6.2.1): the content-encryption key is encrypted with
 * the recipient's RSA public key, with PKCS #1 v1.5 or OAEP padding.
 */
public final class KeyTransRecipient extends EncryptedKeyRecipientInfo implements KeyTransRecipientInfo
{
    /** rsaEncryption (PKCS #1 v1.5 padding). */
    private static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";

    /** id-RSAES-OAEP. */
    private static final String RSAES_OAEP = "1.2.840.113549.1.1.7";

    /**
     * Issuer and serial number are set by the encoding constructor and by a decoded
     * IssuerAndSerialNumber identifier. Both are null when the identifier was a subject key
     * identifier.
     */
    private final X500Principal issuer;

    private final BigInteger serialNumber;

    /**
     * Only a decoded [0] identifier sets this; otherwise it is null.
     */
    private final byte[] subjectKeyIdentifier;

    private final String algorithmOid;

    /** The DER of the OAEP parameters; {@code null} for the defaults or PKCS #1 v1.5. */
    private final byte[] algorithmParameters;

    /**
     * Set only by the decoding constructor. It is null on the encoding side, so decryptKey works
     * only on decoded recipients.
     */
    private final byte[] encryptedKey;

    /**
     * Set only by the encoding constructor, and wrap takes the public key from it.
     */
    private final java.security.cert.X509Certificate certificate;

    /**
     * A recipient for encoding.
     *
     * @param certificate the recipient's certificate, with an RSA key
     * @param algorithm {@code "RSA/ECB/PKCS1Padding"} ({@code null} means this too) or
     *        {@code "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"}
     * @throws IllegalArgumentException if the algorithm is not supported
     */
    public KeyTransRecipient(java.security.cert.X509Certificate certificate, String algorithm)
    {
        // The PKCS1 test comes first, so any name containing PKCS1 selects rsaEncryption. OAEP is
        // chosen by the text OAEPWITHSHA-1ANDMGF1 or the exact name RSA/ECB/OAEP. Every other
        // name, for example RSA/ECB/OAEPWithSHA-256AndMGF1Padding, throws.
        if (algorithm == null || algorithm.toUpperCase().contains("PKCS1")) {
            this.algorithmOid = RSA_ENCRYPTION;
        } else if (algorithm.toUpperCase().contains("OAEPWITHSHA-1ANDMGF1") || "RSA/ECB/OAEP".equalsIgnoreCase(algorithm)) {
            this.algorithmOid = RSAES_OAEP;
        } else {
            throw new IllegalArgumentException("Unsupported key transport algorithm: " + algorithm);
        }
        this.certificate = certificate;
        this.issuer = certificate.getIssuerX500Principal();
        this.serialNumber = certificate.getSerialNumber();
        this.subjectKeyIdentifier = null;
        // Null parameters make cipher() use SHA-1 for OAEP.
        this.algorithmParameters = null;
        this.encryptedKey = null;
    }

    /**
     * A recipient read from a KeyTransRecipientInfo value.
     */
    KeyTransRecipient(Asn1Value value) throws java.io.IOException
    {
        // The recipient identifier is a choice, so its raw bytes are read first and their tag
        // decides the form.
        byte[] rid = ((AnyValue) value.getComponent("rid")).getBytes();
        Asn1InputStream reader = Asn1InputStream.open(rid);
        // A context [0] tag marks a subject key identifier, whose content octets are kept. Any
        // other tag is decoded as IssuerAndSerialNumber.
        if (reader.getTag() == Asn1Codec.contextTag(0)) {
            issuer = null;
            serialNumber = null;
            subjectKeyIdentifier = reader.getContent();
        } else {
            Asn1Value issuerAndSerial = Asn1Codec.decode("IssuerAndSerialNumber", rid);
            issuer = new X500Principal(((Asn1Name) issuerAndSerial.getComponent(0)).getBytes());
            serialNumber = ((AsnInteger) issuerAndSerial.getComponent(1)).toBigInteger();
            subjectKeyIdentifier = null;
        }
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(value.getComponent("keyEncryptionAlgorithm"));
        algorithmOid = algorithm.getAlgorithmOid().toString();
        byte[] params = algorithm.getParameters();
        // Absent parameters, and any two-byte value starting with 0x05 or 0x30, are stored as
        // null, which means the default SHA-1 OAEP settings in cipher(). Any longer value is kept
        // for cipher() to parse.
        algorithmParameters = params == null || (params.length == 2 && params[0] == 0x05)
            || (params.length == 2 && params[0] == 0x30) ? null : params;
        encryptedKey = ((Asn1ByteArray) value.getComponent("encryptedKey")).getBytes();
        certificate = null;
    }

    /**
     * Builds and initialises the JCA cipher for the stored algorithm. A null provider uses the JCA
     * provider lookup; otherwise the given provider is used.
     */
    private Cipher cipher(int mode, Key key, java.security.Provider provider) throws GeneralSecurityException
    {
        if (RSA_ENCRYPTION.equals(algorithmOid)) {
            Cipher cipher = provider == null ? Cipher.getInstance("RSA/ECB/PKCS1Padding")
                : Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
            cipher.init(mode, key);
            return cipher;
        }
        // An algorithm that is neither rsaEncryption nor RSAES-OAEP fails here, when the cipher is
        // needed, not when the recipient is decoded.
        if (!RSAES_OAEP.equals(algorithmOid)) {
            throw new java.security.NoSuchAlgorithmException("Unsupported key transport algorithm: " + algorithmOid);
        }
        // SHA-1 is the starting digest and is used unchanged when no parameters were kept.
        String digest = "SHA-1";
        if (algorithmParameters != null) {
            // RSAES-OAEP-params: the hash algorithm is the [0] component; MGF1 uses the same
            // hash.
            Asn1InputStream reader = Asn1InputStream.open(algorithmParameters);
            try {
                reader.parse();
                // Only a first element tagged [0] changes the digest; without it the digest stays
                // SHA-1. The AlgorithmIdentifier inside that element is decoded from the same
                // reader.
                if (reader.hasNext() && reader.getTag() == Asn1Codec.contextTag(0) && reader.hasNext()) {
                    String oid = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier", reader))
                        .getAlgorithmOid().toString();
                    // OcspEncoder.digestName turns the hash OID into a digest name. A null result
                    // means the hash is not supported, and it is refused below.
                    digest = OcspEncoder.digestName(oid);
                }
            } catch (java.io.IOException e) {
                throw new java.security.InvalidAlgorithmParameterException(e.getMessage());
            }
            if (digest == null) {
                throw new java.security.InvalidAlgorithmParameterException("Unsupported OAEP parameters.");
            }
        }
        Cipher cipher = provider == null ? Cipher.getInstance("RSA/ECB/OAEPPadding")
            : Cipher.getInstance("RSA/ECB/OAEPPadding", provider);
        // One digest serves as both the OAEP hash and the MGF1 hash, with the default empty label.
        cipher.init(mode, key, new OAEPParameterSpec(digest, "MGF1", new MGF1ParameterSpec(digest),
                                                     PSource.PSpecified.DEFAULT));
        return cipher;
    }

    /**
     * Encrypts the content-encryption key for this recipient.
     *
     * @param contentEncryptionKey the key octets
     * @return the KeyTransRecipientInfo value
     * @throws CMSException if encryption fails
     */
    Asn1Value wrap(byte[] contentEncryptionKey) throws CMSException
    {
        try {
            // Encryption uses the certificate's public key and the default JCA provider lookup.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, certificate.getPublicKey(), null)
                .doFinal(contentEncryptionKey);
            // Encoded recipients always identify the certificate by issuer and serial number. The
            // issuer's encoding is decoded back into a Name value so it can be embedded.
            Object rid = Asn1Codec.encode("IssuerAndSerialNumber", new Object[] {
                Asn1Codec.decode("Name", issuer.getEncoded()), serialNumber });
            // rsaEncryption is written with NULL parameters and OAEP with the two bytes 0x30 0x00.
            // The decoding constructor maps those bytes back to null, so reading this output
            // selects SHA-1, as this writer used.
            Object algorithm = new Object[] { new AlgorithmId(algorithmOid),
                RSA_ENCRYPTION.equals(algorithmOid) ? new AsnNullValue() : new AnyValue(new byte[] { 0x30, 0 }) };
            // The leading 0 is the version field of KeyTransRecipientInfo.
            return Asn1Codec.encode("KeyTransRecipientInfo", new Object[] { 0, rid, algorithm, encrypted });
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
    }

    /**
     * @param recipientKey holds the recipient's private key (and the provider to use)
     * @return the content-encryption key
     * @throws CMSException if there is no private key or decryption fails
     */
    @Override
    public byte[] decryptKey(KeyContainer recipientKey) throws CMSException
    {
        // Fails before any decryption when there is no key container or private key, or when this
        // recipient was built for encoding and has no encrypted key.
        if (recipientKey == null || recipientKey.getPrivateKey() == null || encryptedKey == null) {
            throw new CMSException("A private key is needed to decrypt the key of a key transport recipient.");
        }
        try {
            // The container's cipher provider, if it has one, is used for decryption.
            return cipher(Cipher.DECRYPT_MODE, recipientKey.getPrivateKey(), recipientKey.getCipherJceProvider())
                .doFinal(encryptedKey);
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
    }

    @Override
    public X500Principal getIssuer()
    {
        return issuer;
    }

    @Override
    public BigInteger getSerialNumber()
    {
        return serialNumber;
    }

    @Override
    public byte[] getSubjectKeyIdentifier()
    {
        // A copy is returned, so callers cannot change the stored identifier.
        return subjectKeyIdentifier == null ? null : Arrays.copyOf(subjectKeyIdentifier, subjectKeyIdentifier.length);
    }
}
