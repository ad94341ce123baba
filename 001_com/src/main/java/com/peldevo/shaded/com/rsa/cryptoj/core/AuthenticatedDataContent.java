/*
 * Reads one AuthenticatedData from a BER reader, field by field in the order RFC 5652 sets, and
 * keeps its parts. The caller must follow a fixed order: setAuthenticationKey, then openContent,
 * then read the returned stream to its end, then verify. openContent sets up an HMAC keyed with
 * the decrypted key. When there are authenticated attributes, the stream feeds a digest instead,
 * and verify later checks the message-digest attribute against that digest before taking the HMAC
 * over the attributes. Without attributes, the stream feeds the HMAC directly and verify only
 * finishes it and compares.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parts of an AuthenticatedData (RFC 5652, 9.1) as read by its decoder. Once the
 * authentication key is set, the content stream computes the MAC (and the digest of the
 * content when there are authenticated attributes), and {@link #verify()} checks it.
 */
public final class AuthenticatedDataContent
{
    private final List<X509Certificate> certificates = new ArrayList<X509Certificate>();

    private final List<X509CRL> crls = new ArrayList<X509CRL>();

    private final List<RecipientInfo> recipientInfos = new ArrayList<RecipientInfo>();

    private final String macOid;

    private final String digestOid;

    private final AlgorithmId contentType;

    private final byte[] content;

    private final byte[] authAttributesEncoding;

    private final Attribute[] authAttributes;

    private final byte[] mac;

    private final Attribute[] unauthAttributes;

    private byte[] authenticationKey;

    private Mac contentMac;

    private MessageDigest contentDigest;

    /**
     * @param reader a reader standing on the AuthenticatedData; it is left after it
     * @throws IOException if the encoding is not an AuthenticatedData
     */
    AuthenticatedDataContent(Asn1InputStream reader) throws IOException
    {
        // The reader must be standing on the outer SEQUENCE. Each EnvelopedDataContent.next call
        // after this steps to the next element, so every optional field is recognised by peeking
        // at its context tag before it is consumed.
        if (reader.getTag() != Asn1Codec.TAG_SEQUENCE) {
            throw new Asn1DecodeException("Expected an AuthenticatedData SEQUENCE.");
        }
        EnvelopedDataContent.next(reader);
        // Reads the version integer and discards it, so any version is accepted.
        AsnTagClass.INSTANCE.decode(reader);
        EnvelopedDataContent.next(reader);
        if (reader.getTag() == Asn1Codec.contextTag(0)) {
            EnvelopedDataContent.readOriginatorInfo(reader, certificates, crls);
            EnvelopedDataContent.next(reader);
        }
        EnvelopedDataContent.readRecipientInfos(reader, recipientInfos);
        EnvelopedDataContent.next(reader);
        macOid = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier", reader)).getAlgorithmOid().toString();
        EnvelopedDataContent.next(reader);
        String digest = null;
        // The optional digestAlgorithm carries an implicit [1] tag. It is given back the SEQUENCE
        // tag so that AlgorithmIdentifier can read its OID.
        if (reader.getTag() == Asn1Codec.contextTag(1)) {
            Asn1Value digestAlgorithm = Asn1Codec.decode(Asn1Registry.INSTANCE.lookup("AlgorithmIdentifier")
                                                         .withImplicitTag(Asn1Codec.contextTag(1)), reader);
            digest = new AlgorithmIdentifier(digestAlgorithm.retag(Asn1Codec.TAG_SEQUENCE)).getAlgorithmOid().toString();
            EnvelopedDataContent.next(reader);
        }
        digestOid = digest;
        if (reader.getTag() != Asn1Codec.TAG_SEQUENCE) {
            throw new Asn1DecodeException("Expected the encapContentInfo SEQUENCE.");
        }
        EnvelopedDataContent.next(reader);
        contentType = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(reader);
        byte[] octets = null;
        // eContent is optional. When it is absent, content stays null and openContent must be
        // given detached content.
        if (reader.hasNext()) {
            if (reader.getTag() != Asn1Codec.contextTag(0) || !reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in encapContentInfo.");
            }
            octets = CmsSupport.readOctetString(reader);
            boolean moreInTag = reader.hasNext();
            if (moreInTag || reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in encapContentInfo.");
            }
        }
        content = octets;
        EnvelopedDataContent.next(reader);
        if (reader.getTag() == Asn1Codec.contextTag(2)) {
            // The attributes carry [2] on the wire, but the MAC covers their DER form with the SET
            // OF tag 0x31. Swapping the first byte back makes verify feed the HMAC exactly what
            // the encoder authenticated, and also lets the copy be parsed as a SET.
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
        // The mac OCTET STRING is mandatory. Reaching here with another element causes a decode
        // failure, which the decoder reports as invalid encoding.
        mac = ((Asn1ByteArray) OctetStringType.INSTANCE.decode(reader)).getBytes();
        Attribute[] unauth = null;
        // Unauthenticated attributes ([3]) must be the last element. Anything else, or anything
        // after them, is rejected.
        if (reader.hasNext()) {
            if (reader.getTag() != Asn1Codec.contextTag(3)) {
                throw new Asn1DecodeException("Unexpected element in AuthenticatedData.");
            }
            unauth = EnvelopedDataContent.readAttributes(reader);
            if (reader.hasNext()) {
                throw new Asn1DecodeException("Unexpected element in AuthenticatedData.");
            }
        }
        unauthAttributes = unauth;
    }

    /**
     * @return the recipients
     */
    public RecipientInfo[] getRecipientInfos()
    {
        return recipientInfos.toArray(new RecipientInfo[recipientInfos.size()]);
    }

    /**
     * @return the originator certificates, or {@code null} if there are none
     */
    public X509Certificate[] getCertificates()
    {
        // Returns null, not an empty array, when the encoding has no originatorInfo or it holds no
        // certificates.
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
     * @param authenticationKey the decrypted MAC key
     */
    public void setAuthenticationKey(byte[] authenticationKey)
    {
        this.authenticationKey = authenticationKey;
    }

    /**
     * The content, feeding the MAC (and the digest) as it is read.
     *
     * @param detachedContent the content when it is not in the encoding, or {@code null}
     * @throws IOException if the key is not set, there is no content, or the algorithms are not
     *         available
     */
    ContentStream openContent(InputStream detachedContent) throws IOException
    {
        // The key must be set first, because the HMAC is keyed here. Calling this earlier fails
        // instead of opening a stream that could never be verified.
        if (authenticationKey == null) {
            throw new IOException("The authentication key has not been decrypted yet.");
        }
        // Encapsulated content wins. A detached stream is used only when eContent was absent.
        InputStream source = content != null ? new ByteArrayInputStream(content) : detachedContent;
        if (source == null) {
            throw new IOException("The authenticated data has no content and no detached content was given.");
        }
        String macName = CmsSupport.hmacName(macOid);
        if (macName == null) {
            throw new IOException("Unsupported MAC algorithm: " + macOid);
        }
        try {
            contentMac = Mac.getInstance(macName);
            contentMac.init(new SecretKeySpec(authenticationKey, macName));
            // With authenticated attributes, the content goes to the digest and the HMAC is held
            // back for the attribute bytes in verify. For example, with HmacSHA256 and SHA-256,
            // the stream hashes the content, and verify later checks that hash before taking the
            // MAC over the attribute SET.
            if (authAttributesEncoding != null) {
                String digest = digestOid == null ? null : OcspEncoder.digestName(digestOid);
                if (digest == null) {
                    throw new IOException("Unsupported digest algorithm: " + digestOid);
                }
                contentDigest = MessageDigest.getInstance(digest);
                return new ContentStream(source, contentDigest);
            }
            return new ContentStream(source, contentMac);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Checks the MAC once the content has been read.
     *
     * @return whether the MAC (and the message-digest attribute) match
     */
    boolean verify()
    {
        // contentMac is set only inside openContent, so content that was never opened always fails
        // verification.
        if (contentMac == null) {
            return false;
        }
        byte[] computed;
        if (authAttributesEncoding != null) {
            byte[] digestValue = null;
            // Scans every authenticated attribute for message-digest. If it appears more than
            // once, the last one wins. The value is the first element of the attribute's value
            // SET, unwrapped from its OCTET STRING.
            for (Attribute attribute : authAttributes) {
                Asn1Value decoded = Asn1Codec.decode("Attribute", attribute.getEncoded());
                if (CmsSignerInfo.MESSAGE_DIGEST_ATTRIBUTE.equals(((AlgorithmId) decoded.getComponent(0)).getOid())) {
                    byte[] first = ((AnyValue) decoded.getComponent(1).getComponent(0)).getBytes();
                    digestValue = ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, first)).getBytes();
                }
            }
            // A missing message-digest attribute fails at once. contentDigest.digest() and
            // contentMac.doFinal() both reset their objects, so a second call to verify would
            // compare different values; the decoder caches the first result.
            if (digestValue == null || !MessageDigest.isEqual(digestValue, contentDigest.digest())) {
                return false;
            }
            computed = contentMac.doFinal(authAttributesEncoding);
        } else {
            computed = contentMac.doFinal();
        }
        return MessageDigest.isEqual(computed, mac);
    }
}
