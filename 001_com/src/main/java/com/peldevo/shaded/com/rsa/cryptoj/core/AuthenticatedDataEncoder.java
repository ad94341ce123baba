/*
 * Writes an AuthenticatedData as BER with indefinite lengths, streaming the content as it arrives.
 * openContentStream makes a random HMAC key, wraps it for each recipient, and writes everything up
 * to the content. The returned stream feeds each write either to the HMAC or to the digest, and
 * copies it out as an OCTET STRING chunk or to the detached stream. close then writes the
 * end-of-contents markers, the authenticated attributes when a digest is used, the MAC, and the
 * unauthenticated attributes.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;
import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.EncoderWithCEK;
import com.peldevo.shaded.com.rsa.jsafe.cms.RecipientInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes an AuthenticatedData (RFC 5652, 9) in BER with indefinite lengths. A fresh MAC key
 * is made for each content and given to every recipient (key transport or password); the
 * content written to the content stream is authenticated with the HMAC, directly or through
 * authenticated attributes holding its digest, and either encapsulated or written to the
 * detached stream.
 */
public final class AuthenticatedDataEncoder extends EncoderWithCEK
{
    /** The AES-256-CBC identifier, used to wrap the MAC key for password recipients. */
    private static final String PASSWORD_WRAP_CIPHER = "2.16.840.1.101.3.4.1.42";

    private final AuthenticatedDataParameters parameters;

    private final String macOid;

    private final String digestOid;

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream where detached content is written, or {@code null} to
     *        encapsulate it
     * @param parameters the recipients and algorithms
     * @param context the crypto context
     * @throws CMSException if an algorithm or a recipient is not supported
     */
    public AuthenticatedDataEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                                    AuthenticatedDataParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        // Accepts either an HMAC name form or a null that fails. Unsupported MACs are rejected
        // here, before any output is written.
        this.macOid = parameters.getMacAlgorithm() == null ? null : CmsSupport.hmacOid(parameters.getMacAlgorithm());
        if (macOid == null) {
            throw new CMSException("Unsupported MAC algorithm: " + parameters.getMacAlgorithm());
        }
        this.digestOid = parameters.getDigestAlgorithm() == null ? null
            : OcspEncoder.digestOid(parameters.getDigestAlgorithm());
        // A null digest algorithm is allowed and means no authenticated attributes. A named one
        // that maps to no OID is an error.
        if (parameters.getDigestAlgorithm() != null && digestOid == null) {
            throw new CMSException("Unsupported digest algorithm: " + parameters.getDigestAlgorithm());
        }
        // Recipients are checked up front, so openContentStream can cast each one to
        // KeyTransRecipient or PasswordRecipient without checking again.
        for (RecipientInfo recipient : parameters.getRecipients()) {
            if (!(recipient instanceof KeyTransRecipient) && !(recipient instanceof PasswordRecipient)) {
                throw new CMSException("Recipients must be made by InfoObjectFactory.");
            }
        }
        this.parameters = parameters;
    }

    @Override
    public ContentType getType()
    {
        return ContentType.AUTHENTICATED_DATA;
    }

    @Override
    protected OutputStream openContentStream(final AlgorithmId contentType) throws IOException
    {
        final Mac mac;
        final MessageDigest digest;
        try {
            String macName = CmsSupport.hmacName(macOid);
            mac = Mac.getInstance(macName);
            // The MAC key is as long as the MAC output. For example, HmacSHA256 gives a 32-byte
            // key. A new key is drawn for every content.
            contentEncryptionKey = new byte[mac.getMacLength()];
            new SecureRandom().nextBytes(contentEncryptionKey);
            mac.init(new SecretKeySpec(contentEncryptionKey, macName));
            digest = digestOid == null ? null : MessageDigest.getInstance(OcspEncoder.digestName(digestOid));
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
        boolean passwords = false;
        List<Object> recipients = new ArrayList<Object>();
        // Every recipient gets the same MAC key, wrapped for it. A single password recipient
        // raises the version from 0 to 3.
        for (RecipientInfo recipient : parameters.getRecipients()) {
            if (recipient instanceof PasswordRecipient) {
                passwords = true;
                recipients.add(((PasswordRecipient) recipient).wrap(contentEncryptionKey, PASSWORD_WRAP_CIPHER));
            } else {
                recipients.add(((KeyTransRecipient) recipient).wrap(contentEncryptionKey));
            }
        }
        // Content is encapsulated only when no detached stream was given. Otherwise eContent is
        // left out and the bytes go to secondaryOutputStream.
        final boolean attached = secondaryOutputStream == null;
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        // version is 3 with password recipients, else 0.
        writeDer(Asn1Codec.encode(AsnTagClass.INSTANCE, Integer.valueOf(passwords ? 3 : 0)));
        // The registry's "CertificateSet" type encodes the wrapped recipients as the
        // recipientInfos SET. The same type encodes the attribute SETs in close.
        writeDer(Asn1Codec.encode(Asn1Registry.INSTANCE.lookup("CertificateSet"), recipients));
        writeDer(Asn1Codec.encode("AlgorithmIdentifier", new Object[] { new AlgorithmId(macOid), null }));
        // The digest algorithm is written with an implicit [1] only when authenticated attributes
        // will follow, which lets the decoder detect them.
        if (digestOid != null) {
            writeDer(Asn1Codec.encode("AlgorithmIdentifier", new Object[] { new AlgorithmId(digestOid), null })
                              .retag(Asn1Codec.contextTag(1)));
        }
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(contentType);
        // Opens [0] and a constructed OCTET STRING, both indefinite, so content of unknown length
        // can be streamed as primitive OCTET STRING chunks.
        if (attached) {
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.contextTag(0));
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_OCTET_STRING);
        }
        return new OutputStream() {
            private boolean closed;

            @Override
            public void write(int b) throws IOException
            {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException
            {
                if (closed) {
                    throw new IOException("The content stream is closed.");
                }
                // Zero-length writes are dropped, so no empty OCTET STRING chunk is emitted and
                // the MAC is unchanged.
                if (length == 0) {
                    return;
                }
                // Content goes to exactly one of the two. When a digest is used, the HMAC is kept
                // for the attribute bytes written in close.
                if (digest != null) {
                    digest.update(data, offset, length);
                } else {
                    mac.update(data, offset, length);
                }
                if (attached) {
                    // Each write becomes its own primitive OCTET STRING chunk whose header holds
                    // the chunk length, so the chunks joined together give back the content.
                    byte[] header = Asn1Writer.header(false, Asn1Codec.TAG_OCTET_STRING, length);
                    cipherOutputStream.write(header, 0, header.length);
                    cipherOutputStream.write(data, offset, length);
                } else {
                    secondaryOutputStream.write(data, offset, length);
                }
            }

            @Override
            public void flush() throws IOException
            {
                // Only the main output is flushed. Detached content is flushed in close.
                outputStream.flush();
            }

            @Override
            public void close() throws IOException
            {
                // A second close writes nothing, so the structure cannot be ended twice.
                if (closed) {
                    return;
                }
                closed = true;
                if (attached) {
                    // Two end-of-contents markers close the constructed OCTET STRING and then [0].
                    // The next one, written for both cases, closes encapContentInfo.
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                } else {
                    secondaryOutputStream.flush();
                }
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                Asn1Type set = Asn1Registry.INSTANCE.lookup("CertificateSet");
                byte[] macValue;
                if (digest != null) {
                    // Holds the caller's attributes followed by content-type and message-digest.
                    // The message-digest value is the digest of all the content written.
                    List<Object> attributes = new ArrayList<Object>();
                    for (Attribute attribute : parameters.getAuthenticatedAttributes()) {
                        attributes.add(new AnyValue(attribute.getEncoded()));
                    }
                    attributes.add(Asn1Codec.encode("Attribute", new Object[] {
                        new AlgorithmId(CmsSignerInfo.CONTENT_TYPE_ATTRIBUTE), new Object[] { contentType } }));
                    attributes.add(Asn1Codec.encode("Attribute", new Object[] {
                        new AlgorithmId(CmsSignerInfo.MESSAGE_DIGEST_ATTRIBUTE),
                        new Object[] { Asn1Codec.encode(OctetStringType.INSTANCE, digest.digest()) } }));
                    // The MAC is taken over the DER SET OF encoding, and only then is the tag byte
                    // swapped for [2]. This matches the decoder, which swaps it back to 0x31
                    // before verifying.
                    byte[] authenticated = Asn1Codec.encodeDer(Asn1Codec.encode(set, attributes));
                    macValue = mac.doFinal(authenticated);
                    // In the encoding the attributes carry [2] in place of the SET tag.
                    authenticated[0] = (byte) 0xA2;
                    cipherOutputStream.write(authenticated, 0, authenticated.length);
                } else {
                    macValue = mac.doFinal();
                }
                writeDer(Asn1Codec.encode(OctetStringType.INSTANCE, macValue));
                Attribute[] unauthenticated = parameters.getUnauthenticatedAttributes();
                // The [3] field is written only when there is at least one unauthenticated
                // attribute.
                if (unauthenticated.length > 0) {
                    List<Object> values = new ArrayList<Object>();
                    for (Attribute attribute : unauthenticated) {
                        values.add(new AnyValue(attribute.getEncoded()));
                    }
                    writeDer(Asn1Codec.encode(set, values).retag(Asn1Codec.contextTag(3)));
                }
                // Closes the outer AuthenticatedData SEQUENCE that was opened before the version.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                outputStream.flush();
            }
        };
    }

    /**
     * Encodes a value in DER and appends it to the main encoding stream.
     */
    private void writeDer(Asn1Value value)
    {
        byte[] encoding = Asn1Codec.encodeDer(value);
        cipherOutputStream.write(encoding, 0, encoding.length);
    }
}
