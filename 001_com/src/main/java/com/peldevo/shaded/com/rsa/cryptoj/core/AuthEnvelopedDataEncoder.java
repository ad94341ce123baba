/*
 * Writes an AuthEnvelopedData in BER. Opening the content stream makes the AES key and nonce,
 * wraps the key for each recipient, and writes everything up to the encrypted content. The
 * returned stream encrypts what is written to it and sends ciphertext chunks inline or to the
 * detached stream. close finishes GCM and writes the end-of-contents markers, authenticated
 * attributes, tag and unauthenticated attributes, in that order. The constructor checks the key
 * length and recipient kinds, so openContentStream can assume both.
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encodes an AuthEnvelopedData (RFC 5083) with AES-GCM (RFC 5084) in BER with indefinite
 * lengths. A fresh content-encryption key is made for each content and given to every
 * recipient (key transport or password); the content written to the content stream is
 * encrypted and either encapsulated or written to the detached stream, and closing the stream
 * writes the authentication tag as the mac.
 */
public final class AuthEnvelopedDataEncoder extends EncoderWithCEK
{
    /** Length of the GCM nonce in bytes. */
    private static final int NONCE_LENGTH = 12;

    /** Length of the GCM tag (aes-ICVlen) in bytes. */
    private static final int TAG_LENGTH = 16;

    /**
     * Supplies the key length, the recipients and both attribute lists.
     */
    private final AuthEnvelopedDataParameters parameters;

    private final String encryptionOid;

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream where detached encrypted content is written, or
     *        {@code null} to encapsulate it
     * @param parameters the recipients, key length and attributes
     * @param context the crypto context
     * @throws CMSException if the key length or a recipient is not supported
     */
    public AuthEnvelopedDataEncoder(OutputStream outputStream, OutputStream secondaryOutputStream,
                                    AuthEnvelopedDataParameters parameters, FipsContext context) throws CMSException
    {
        super(outputStream, secondaryOutputStream, context);
        // gcmOid gives null for an unsupported key length, which is rejected here.
        this.encryptionOid = CmsSupport.gcmOid(parameters.getKeyLength(), null);
        if (encryptionOid == null) {
            throw new CMSException("Unsupported AES-GCM key length: " + parameters.getKeyLength());
        }
        for (RecipientInfo recipient : parameters.getRecipients()) {
            // Only these two recipient kinds are allowed, because openContentStream casts each
            // recipient to one of them to wrap the key.
            if (!(recipient instanceof KeyTransRecipient) && !(recipient instanceof PasswordRecipient)) {
                throw new CMSException("Recipients must be made by InfoObjectFactory.");
            }
        }
        this.parameters = parameters;
    }

    @Override
    public ContentType getType()
    {
        return ContentType.AUTH_ENVELOPED_DATA;
    }

    @Override
    protected OutputStream openContentStream(AlgorithmId contentType) throws IOException
    {
        final Cipher cipher;
        byte[] nonce = new byte[NONCE_LENGTH];
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(parameters.getKeyLength());
            SecretKey key = generator.generateKey();
            // The raw key is kept in the inherited field so each recipient below can wrap it.
            contentEncryptionKey = key.getEncoded();
            new SecureRandom().nextBytes(nonce);
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH * 8, nonce));
        } catch (GeneralSecurityException e) {
            throw new CMSException(e);
        }
        // The registry type named CertificateSet is used to encode both the
        // authenticated-attribute SET and the recipient SET.
        Asn1Type set = Asn1Registry.INSTANCE.lookup("CertificateSet");
        // Authenticated attributes, when any are given, also carry the content type; they are the
        // additional authenticated data.
        Attribute[] given = parameters.getAuthenticatedAttributes();
        byte[] authenticated = null;
        if (given.length > 0) {
            List<Object> attributes = new ArrayList<Object>();
            for (Attribute attribute : given) {
                attributes.add(new AnyValue(attribute.getEncoded()));
            }
            // The content-type attribute is added after the given attributes; its value is the
            // content type passed to this method.
            attributes.add(Asn1Codec.encode("Attribute", new Object[] {
                new AlgorithmId(CmsSignerInfo.CONTENT_TYPE_ATTRIBUTE), new Object[] { contentType } }));
            authenticated = Asn1Codec.encodeDer(Asn1Codec.encode(set, attributes));
            // JCE GCM takes additional data only before any content, so it is supplied here,
            // before the stream exists. The bytes keep the SET tag 0x31 when they go to the
            // cipher; only afterwards is the first byte changed to 0xA1, the [1] tag used in the
            // encoding. The decoder undoes the change.
            cipher.updateAAD(authenticated);
            authenticated[0] = (byte) 0xA1;
        }
        final byte[] authenticatedAttributes = authenticated;
        List<Object> recipients = new ArrayList<Object>();
        for (RecipientInfo recipient : parameters.getRecipients()) {
            if (recipient instanceof PasswordRecipient) {
                // A password recipient wraps the key with the AES cipher for the same key length
                // as the content key.
                String wrapCipher = CmsSupport.contentCipherOid("AES", parameters.getKeyLength());
                recipients.add(((PasswordRecipient) recipient).wrap(contentEncryptionKey, wrapCipher));
            } else {
                recipients.add(((KeyTransRecipient) recipient).wrap(contentEncryptionKey));
            }
        }
        final boolean attached = secondaryOutputStream == null;
        // The outer SEQUENCE uses an indefinite length and is closed by the last end-of-contents
        // marker written in close.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        // version is always 0 (RFC 5083).
        writeDer(Asn1Codec.encode(AsnTagClass.INSTANCE, Integer.valueOf(0)));
        writeDer(Asn1Codec.encode(set, recipients));
        // Opens authEncryptedContentInfo, also with an indefinite length; the second marker in
        // close ends it.
        ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        writeDer(contentType);
        // GCMParameters carries the nonce and a 16-byte ICV length, which the decoder reads back
        // instead of its 12-byte default.
        writeDer(Asn1Codec.encode("AlgorithmIdentifier", new Object[] { new AlgorithmId(encryptionOid),
            Asn1Codec.encode("GCMParameters", new Object[] { nonce, Integer.valueOf(TAG_LENGTH) }) }));
        if (attached) {
            // For encapsulated content, [0] is a constructed indefinite-length string; each
            // ciphertext chunk becomes its own OCTET STRING inside it.
            ContentInfoEncoder.writeIndefiniteHeader(cipherOutputStream, Asn1Codec.contextTag(0));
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
                // With GCM, update can return nothing yet, so emit skips empty or null output.
                emit(cipher.update(data, offset, length));
            }

            private void emit(byte[] encrypted) throws IOException
            {
                if (encrypted == null || encrypted.length == 0) {
                    return;
                }
                if (attached) {
                    // Each chunk gets a definite-length OCTET STRING header sized to that chunk
                    // alone.
                    byte[] header = Asn1Writer.header(false, Asn1Codec.TAG_OCTET_STRING, encrypted.length);
                    cipherOutputStream.write(header, 0, header.length);
                    cipherOutputStream.write(encrypted, 0, encrypted.length);
                } else {
                    secondaryOutputStream.write(encrypted, 0, encrypted.length);
                }
            }

            @Override
            public void flush() throws IOException
            {
                outputStream.flush();
            }

            @Override
            public void close() throws IOException
            {
                // A second close does nothing, so the trailer is written only once.
                if (closed) {
                    return;
                }
                closed = true;
                byte[] last;
                try {
                    // doFinal returns any remaining ciphertext with the 16-byte tag after it.
                    last = cipher.doFinal();
                } catch (GeneralSecurityException e) {
                    throw new IOException("Could not encrypt the content: " + e.getMessage(), e);
                }
                // The tag ends the output of the final step; the rest is content.
                emit(Arrays.copyOf(last, last.length - TAG_LENGTH));
                byte[] tag = Arrays.copyOfRange(last, last.length - TAG_LENGTH, last.length);
                if (attached) {
                    // For encapsulated content this marker closes [0]. For detached content there
                    // is no [0], so only the detached stream is flushed.
                    cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                } else {
                    secondaryOutputStream.flush();
                }
                // Closes authEncryptedContentInfo.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                if (authenticatedAttributes != null) {
                    // The stored attributes already carry the [1] tag and follow the content info,
                    // as the decoder expects.
                    cipherOutputStream.write(authenticatedAttributes, 0, authenticatedAttributes.length);
                }
                writeDer(Asn1Codec.encode(OctetStringType.INSTANCE, tag));
                Attribute[] unauthenticated = parameters.getUnauthenticatedAttributes();
                if (unauthenticated.length > 0) {
                    List<Object> values = new ArrayList<Object>();
                    for (Attribute attribute : unauthenticated) {
                        values.add(new AnyValue(attribute.getEncoded()));
                    }
                    // Unauthenticated attributes are retagged as [2]; retagging keeps the same
                    // content encodings.
                    writeDer(Asn1Codec.encode(Asn1Registry.INSTANCE.lookup("CertificateSet"), values)
                                      .retag(Asn1Codec.contextTag(2)));
                }
                // Closes the outer SEQUENCE, which completes the encoding.
                cipherOutputStream.write(ContentInfoEncoder.END_OF_CONTENTS, 0, 2);
                outputStream.flush();
            }
        };
    }

    /**
     * Encodes a value in DER and writes it to the main encoding stream.
     */
    private void writeDer(Asn1Value value)
    {
        byte[] encoding = Asn1Codec.encodeDer(value);
        cipherOutputStream.write(encoding, 0, encoding.length);
    }
}
