/*
 * Parses an EnvelopedData in one pass from an Asn1InputStream into lists and fields, which its
 * getters then serve to the decoder. The content stays encrypted until a decrypted
 * content-encryption key is passed to setContentEncryptionKey. decryptContent then decrypts the
 * encapsulated or detached ciphertext in one doFinal. The static helpers take the reader as an
 * argument and are package-visible, so they work on any reader standing on the same structures.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parts of an EnvelopedData (RFC 5652, 6.1) as read by its decoder: originator
 * certificates and CRLs, the recipients, the encrypted content and the unprotected attributes.
 * Once the content-encryption key is set, the content can be decrypted.
 */
public final class EnvelopedDataContent
{
    private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();

    private final List<X509CRL> crls = new ArrayList<X509CRL>();

    private final List<RecipientInfo> recipientInfos = new ArrayList<RecipientInfo>();

    private final AlgorithmId contentType;

    private final String encryptionOid;

    private final byte[] iv;

    private final byte[] encryptedContent;

    private final Attribute[] unprotectedAttributes;

    /**
     * Null until setContentEncryptionKey is called; decryptContent refuses to run without it.
     */
    private byte[] contentEncryptionKey;

    /**
     * Reads an EnvelopedData; recipients of kinds other than key transport, KEK and password
     * are passed over.
     *
     * @param reader a reader standing on the EnvelopedData; it is left after it
     * @throws IOException if the encoding is not an EnvelopedData
     */
    EnvelopedDataContent(Asn1InputStream reader) throws IOException
    {
        // The reader must stand on the EnvelopedData SEQUENCE; each next call below checks that
        // one more component follows before it is read.
        if (reader.getTag() != Asn1Codec.TAG_SEQUENCE) {
            throw new Asn1DecodeException("Expected an EnvelopedData SEQUENCE.");
        }
        next(reader);
        // The version is decoded only to move past it; its value is not checked.
        AsnTagClass.INSTANCE.decode(reader);
        next(reader);
        // originatorInfo [0] is optional, so its tag decides whether it is read before
        // recipientInfos.
        if (reader.getTag() == Asn1Codec.contextTag(0)) {
            readOriginatorInfo(reader, certificates, crls);
            next(reader);
        }
        if (reader.getTag() != Asn1Codec.TAG_SET) {
            throw new Asn1DecodeException("Expected the recipientInfos SET.");
        }
        readRecipientInfos(reader, recipientInfos);
        next(reader);
        if (reader.getTag() != Asn1Codec.TAG_SEQUENCE) {
            throw new Asn1DecodeException("Expected the encryptedContentInfo SEQUENCE.");
        }
        next(reader);
        contentType = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(reader);
        next(reader);
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier", reader));
        encryptionOid = algorithm.getAlgorithmOid().toString();
        byte[] params = algorithm.getParameters();
        // The parameters are taken as an OCTET STRING IV; absent parameters leave iv null, which
        // decryptContent reports as an unsupported algorithm.
        iv = params == null ? null : ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, params)).getBytes();
        byte[] content = null;
        // encryptedContent [0] is optional; without it the content has to be supplied as a
        // detached stream.
        if (reader.hasNext()) {
            if (reader.getTag() != Asn1Codec.contextTag(0)) {
                throw new Asn1DecodeException("Unexpected element in encryptedContentInfo.");
            }
            content = CmsSupport.readOctetString(reader);
            if (reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in encryptedContentInfo.");
            }
        }
        encryptedContent = content;
        Attribute[] attributes = null;
        // unprotectedAttrs [1] is optional; when it is absent the field stays null rather than
        // holding an empty array.
        if (reader.hasNext()) {
            if (reader.getTag() != Asn1Codec.contextTag(1)) {
                throw new Asn1DecodeException("Unexpected element in EnvelopedData.");
            }
            attributes = readAttributes(reader);
            if (reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in EnvelopedData.");
            }
        }
        unprotectedAttributes = attributes;
    }

    /**
     * Reads the recipientInfos SET the reader stands on; recipients of kinds other than key
     * transport, KEK and password are passed over.
     */
    static void readRecipientInfos(Asn1InputStream reader, List<RecipientInfo> recipientInfos) throws IOException
    {
        while (reader.hasNext()) {
            int tag = reader.getTag();
            // The recipient kind follows from the tag: a plain SEQUENCE is key transport, [2] is
            // KEK and [3] is password.
            if (tag == Asn1Codec.TAG_SEQUENCE) {
                recipientInfos.add(new KeyTransRecipient(Asn1Codec.decode("KeyTransRecipientInfo", reader)));
            } else if (tag == Asn1Codec.contextTag(2)) {
                recipientInfos.add(new KekRecipient(Asn1Codec.decode("KEKRecipientInfo", reader)));
            } else if (tag == Asn1Codec.contextTag(3)) {
                recipientInfos.add(new PasswordRecipient(Asn1Codec.decode("PasswordRecipientInfo", reader)));
            } else {
                // Other kinds, such as key agreement under [1], are read whole with getEncoded
                // only to move past them, so they never appear in the list.
                reader.getEncoded();
            }
        }
    }

    /**
     * Reads the attributes of the [n] IMPLICIT SET the reader stands on.
     */
    static Attribute[] readAttributes(Asn1InputStream reader) throws IOException
    {
        List<Attribute> list = new ArrayList<Attribute>();
        while (reader.hasNext()) {
            // Each attribute is built from its complete encoding, in the order read.
            list.add(new Attribute(reader.getEncoded()));
        }
        return list.toArray(new Attribute[list.size()]);
    }

    static void next(Asn1InputStream reader) throws IOException
    {
        // Called before each mandatory component, so a truncated encoding fails with one clear
        // message.
        if (!reader.hasNext()) {
            throw new Asn1DecodeException("EnvelopedData ends early.");
        }
    }

    /**
     * Reads OriginatorInfo: certs [0] and crls [1]; other certificate and CRL forms than the
     * plain ones are passed over.
     */
    static void readOriginatorInfo(Asn1InputStream reader, List<X509Certificate> certificates, List<X509CRL> crls)
        throws IOException
    {
        CertificateFactory factory;
        try {
            // A fresh X.509 factory is fetched on every call, and a failure to get one becomes an
            // IOException.
            factory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new IOException(e.getMessage(), e);
        }
        while (reader.hasNext()) {
            // The outer loop takes the certs [0] or crls [1] field, and the tag of that field
            // decides whether its members are parsed as certificates or as CRLs.
            boolean certs = reader.getTag() == Asn1Codec.contextTag(0);
            while (reader.hasNext()) {
                boolean plain = reader.getTag() == Asn1Codec.TAG_SEQUENCE;
                // The member is read before the check, so the reader moves on even when a
                // non-SEQUENCE form is skipped.
                byte[] encoding = reader.getEncoded();
                if (!plain) {
                    continue;
                }
                try {
                    if (certs) {
                        certificates.add((X509Certificate) factory.generateCertificate(
                            new ByteArrayInputStream(encoding)));
                    } else {
                        crls.add((X509CRL) factory.generateCRL(new ByteArrayInputStream(encoding)));
                    }
                } catch (GeneralSecurityException e) {
                    // A member the factory cannot parse fails the whole read instead of being
                    // skipped.
                    throw new IOException(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @return the recipients
     */
    public RecipientInfo[] getRecipientInfos()
    {
        // A new array is built on each call; an EnvelopedData whose recipients are all of skipped
        // kinds gives an empty array.
        return recipientInfos.toArray(new RecipientInfo[recipientInfos.size()]);
    }

    /**
     * @return the originator certificates, or {@code null} if there are none
     */
    public X509Certificate[] getCertificates()
    {
        // Unlike getRecipientInfos, this returns null rather than an empty array when there are no
        // certificates; getCrls does the same.
        return certificates.isEmpty() ? null : certificates.toArray(new X509Certificate[certificates.size()]);
    }

    /**
     * @return the originator CRLs, or {@code null} if there are none
     */
    public X509CRL[] getCrls()
    {
        return crls.isEmpty() ? null : crls.toArray(new X509CRL[crls.size()]);
    }

    /**
     * @return the unprotected attributes, or {@code null} if there are none
     */
    Attribute[] getUnprotectedAttributes()
    {
        return unprotectedAttributes;
    }

    /**
     * @return the type of the encrypted content
     */
    AlgorithmId getContentType()
    {
        return contentType;
    }

    /**
     * @param contentEncryptionKey the decrypted content-encryption key
     */
    public void setContentEncryptionKey(byte[] contentEncryptionKey)
    {
        // The array is stored as given and used as raw key material by decryptContent.
        this.contentEncryptionKey = contentEncryptionKey;
    }

    /**
     * Decrypts the content.
     *
     * @param detachedContent the encrypted content when it is not in the encoding, or
     *        {@code null}
     * @return the content
     * @throws IOException if the key is not set, there is no content, or decryption fails
     */
    InputStream decryptContent(InputStream detachedContent) throws IOException
    {
        // The key is checked first, so a missing key is reported before any detached stream is
        // read.
        if (contentEncryptionKey == null) {
            throw new IOException("The content-encryption key has not been decrypted yet.");
        }
        byte[] ciphertext = encryptedContent;
        if (ciphertext == null) {
            if (detachedContent == null) {
                throw new IOException("The enveloped data has no content and no detached content was given.");
            }
            ciphertext = CmsSupport.readContentBytes(detachedContent);
        }
        String transformation = CmsSupport.contentCipherTransformation(encryptionOid);
        // An unknown OID and absent IV parameters are both reported as an unsupported algorithm.
        if (transformation == null || iv == null) {
            throw new IOException("Unsupported content-encryption algorithm: " + encryptionOid);
        }
        try {
            // The key's algorithm name is the first part of the transformation, e.g. AES from
            // AES/CBC/PKCS5Padding.
            SecretKeySpec key = new SecretKeySpec(contentEncryptionKey, transformation.split("/")[0]);
            // false selects decryption; the whole ciphertext is decrypted in one doFinal, and the
            // result is served from memory.
            return new ByteArrayInputStream(CmsSupport.contentCipher(encryptionOid, key, iv, false).doFinal(ciphertext));
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not decrypt the content: " + e.getMessage(), e);
        }
    }
}
