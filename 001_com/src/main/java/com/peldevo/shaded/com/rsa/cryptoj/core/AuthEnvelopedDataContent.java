/*
 * Parses an AuthEnvelopedData from a reader positioned on it, keeping originator certificates,
 * CRLs, recipients, the content type, GCM parameters, ciphertext, attributes and mac. Callers
 * first set the content-encryption key with setContentEncryptionKey, then call decryptContent.
 * That call runs AES-GCM over the ciphertext followed by the mac, with the authenticated
 * attributes re-tagged as a SET for the additional data. It records the outcome in authentic,
 * which isAuthentic reports afterwards.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parts of an AuthEnvelopedData (RFC 5083) as read by its decoder. Once the
 * content-encryption key is set, the content is decrypted and authenticated with AES-GCM
 * (RFC 5084), the authenticated attributes as additional data.
 */
public final class AuthEnvelopedDataContent
{
    private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();

    private final List<X509CRL> crls = new ArrayList<X509CRL>();

    private final List<RecipientInfo> recipientInfos = new ArrayList<RecipientInfo>();

    private final AlgorithmId contentType;

    private final String encryptionOid;

    /**
     * Stays null when the algorithm is not GCM or has no parameters; decryptContent then rejects
     * the data as unsupported.
     */
    private final byte[] nonce;

    /**
     * The GCM tag length in bytes, taken from the parameters; it is zero only when nonce is null.
     */
    private final int tagLength;

    private final byte[] encryptedContent;

    /**
     * The authenticated attributes with their first byte changed to the SET tag, kept exactly as
     * fed to the cipher as additional data.
     */
    private final byte[] authAttributesEncoding;

    private final Attribute[] authAttributes;

    private final byte[] mac;

    private final Attribute[] unauthAttributes;

    /**
     * Stays null until setContentEncryptionKey is called, and decryptContent refuses to run before
     * then.
     */
    private byte[] contentEncryptionKey;

    /**
     * Stays false until a decryption has passed the tag check.
     */
    private boolean authentic;

    /**
     * @param reader a reader standing on the AuthEnvelopedData; it is left after it
     * @throws IOException if the encoding is not an AuthEnvelopedData
     */
    AuthEnvelopedDataContent(Asn1InputStream reader) throws IOException
    {
        if (reader.getTag() != Asn1Codec.TAG_SEQUENCE) {
            throw new Asn1DecodeException("Expected an AuthEnvelopedData SEQUENCE.");
        }
        // Steps into the SEQUENCE. The INTEGER read next is the version, which is decoded only to
        // move past it.
        EnvelopedDataContent.next(reader);
        AsnTagClass.INSTANCE.decode(reader);
        EnvelopedDataContent.next(reader);
        // The optional originatorInfo is recognised by the [0] tag; without it the reader is
        // already on recipientInfos.
        if (reader.getTag() == Asn1Codec.contextTag(0)) {
            EnvelopedDataContent.readOriginatorInfo(reader, certificates, crls);
            EnvelopedDataContent.next(reader);
        }
        EnvelopedDataContent.readRecipientInfos(reader, recipientInfos);
        EnvelopedDataContent.next(reader);
        if (reader.getTag() != Asn1Codec.TAG_SEQUENCE) {
            throw new Asn1DecodeException("Expected the authEncryptedContentInfo SEQUENCE.");
        }
        EnvelopedDataContent.next(reader);
        contentType = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(reader);
        EnvelopedDataContent.next(reader);
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier", reader));
        encryptionOid = algorithm.getAlgorithmOid().toString();
        // A GCM algorithm without parameters leaves the nonce null, so the content can be parsed
        // but not decrypted.
        if (CmsSupport.isGcm(encryptionOid) && algorithm.getParameters() != null) {
            Asn1Value params = Asn1Codec.decode("GCMParameters", algorithm.getParameters());
            nonce = ((Asn1ByteArray) params.getComponent(0)).getBytes();
            Asn1Value icv = params.getComponent(1);
            // An absent ICV length means the GCMParameters default of 12 bytes.
            tagLength = icv == null ? 12 : ((AsnInteger) icv).toInt();
        } else {
            nonce = null;
            tagLength = 0;
        }
        byte[] content = null;
        // The encrypted content is optional: when it is absent the content is detached, and
        // encryptedContent stays null.
        if (reader.hasNext()) {
            if (reader.getTag() != Asn1Codec.contextTag(0)) {
                throw new Asn1DecodeException("Unexpected element in authEncryptedContentInfo.");
            }
            content = CmsSupport.readOctetString(reader);
            if (reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in authEncryptedContentInfo.");
            }
        }
        encryptedContent = content;
        EnvelopedDataContent.next(reader);
        if (reader.getTag() == Asn1Codec.contextTag(1)) {
            // The [1] IMPLICIT tag is replaced with 0x31, the SET tag, because the additional data
            // is the DER encoding of the attributes as a SET. The encoder runs the same change in
            // reverse.
            authAttributesEncoding = reader.getEncoded();
            authAttributesEncoding[0] = 0x31;
            Asn1InputStream attributes = Asn1InputStream.open(authAttributesEncoding);
            attributes.parse();
            authAttributes = EnvelopedDataContent.readAttributes(attributes);
            EnvelopedDataContent.next(reader);
        } else {
            authAttributesEncoding = null;
            authAttributes = new Attribute[0];
        }
        // The mac is required; after the optional authenticated attributes the reader must be on
        // an OCTET STRING.
        mac = ((Asn1ByteArray) OctetStringType.INSTANCE.decode(reader)).getBytes();
        Attribute[] unauth = null;
        // Only [2] unauthenticated attributes may follow the mac, and nothing may follow them.
        if (reader.hasNext()) {
            if (reader.getTag() != Asn1Codec.contextTag(2)) {
                throw new Asn1DecodeException("Unexpected element in AuthEnvelopedData.");
            }
            unauth = EnvelopedDataContent.readAttributes(reader);
            if (reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in AuthEnvelopedData.");
            }
        }
        unauthAttributes = unauth;
    }

    /**
     * @return the recipients
     */
    public RecipientInfo[] getRecipientInfos()
    {
        // Returns a new array each time, so callers cannot change the parsed list.
        return recipientInfos.toArray(new RecipientInfo[recipientInfos.size()]);
    }

    /**
     * @return the originator certificates, or {@code null} if there are none
     */
    public X509Certificate[] getCertificates()
    {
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
     * @return the authenticated attributes; empty if there are none
     */
    public Attribute[] getAuthenticatedAttributes()
    {
        return authAttributes;
    }

    /**
     * @return the unauthenticated attributes, or {@code null} if there are none
     */
    Attribute[] getUnauthenticatedAttributes()
    {
        return unauthAttributes;
    }

    /**
     * @return the type of the content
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
        // The array is stored as given, not copied.
        this.contentEncryptionKey = contentEncryptionKey;
    }

    /**
     * Decrypts and authenticates the content. Content that fails authentication is not given
     * out: the stream is then empty and {@link #isAuthentic()} is {@code false}.
     *
     * @param detachedContent the encrypted content when it is not in the encoding, or
     *        {@code null}
     * @return the content
     * @throws IOException if the key is not set, there is no content, or the algorithm is not
     *         supported
     */
    InputStream decryptContent(InputStream detachedContent) throws IOException
    {
        // The key is checked before the algorithm, so a missing key is reported even for
        // unsupported data.
        if (contentEncryptionKey == null) {
            throw new IOException("The content-encryption key has not been decrypted yet.");
        }
        if (nonce == null) {
            throw new IOException("Unsupported authenticated-encryption algorithm: " + encryptionOid);
        }
        byte[] ciphertext = encryptedContent;
        // Detached ciphertext is used only when none was encapsulated; a given detached stream is
        // ignored otherwise.
        if (ciphertext == null) {
            if (detachedContent == null) {
                throw new IOException("The data has no content and no detached content was given.");
            }
            ciphertext = CmsSupport.readContentBytes(detachedContent);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentEncryptionKey, "AES"),
                        new GCMParameterSpec(tagLength * 8, nonce));
            if (authAttributesEncoding != null) {
                cipher.updateAAD(authAttributesEncoding);
            }
            // The JCE GCM cipher expects the tag after the ciphertext, so the mac is appended. For
            // example, 100 bytes of ciphertext and a 16-byte mac give a 116-byte input and at most
            // 100 bytes of plaintext.
            byte[] input = new byte[ciphertext.length + mac.length];
            System.arraycopy(ciphertext, 0, input, 0, ciphertext.length);
            System.arraycopy(mac, 0, input, ciphertext.length, mac.length);
            byte[] plaintext = cipher.doFinal(input);
            authentic = true;
            return new ByteArrayInputStream(plaintext);
        } catch (AEADBadTagException e) {
            authentic = false;
            return new ByteArrayInputStream(new byte[0]);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not decrypt the content: " + e.getMessage(), e);
        }
    }

    /**
     * @return whether the decrypted content passed authentication
     */
    boolean isAuthentic()
    {
        return authentic;
    }
}
