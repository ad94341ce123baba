/*
 * Parses an EncryptedData eagerly in the constructor, keeping the algorithm OID, IV and any
 * encapsulated ciphertext, and leaves decryption to getContentInputStream. The secret key has to
 * be set through the inherited setter after construction and before the first
 * getContentInputStream call. The plaintext is produced by one doFinal over the whole ciphertext
 * and cached in contentDataStream.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cert.Attribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an EncryptedData (RFC 5652, 8). The content, encapsulated or detached, is decrypted
 * with the secret key set through {@link #setSecretKey} when the content stream is first
 * asked for.
 */
public final class EncryptedDataDecoder extends com.peldevo.shaded.com.rsa.jsafe.cms.EncryptedDataDecoder
{
    private final String encryptionOid;

    private final byte[] iv;

    private final byte[] encryptedContent;

    /**
     * @param inputStream the encoding of the EncryptedData
     * @param detachedContentStream the encrypted content when it is not encapsulated, or
     *        {@code null}
     * @param context the crypto context
     * @throws IOException if the encoding is not an EncryptedData
     */
    public EncryptedDataDecoder(InputStream inputStream, InputStream detachedContentStream, FipsContext context)
        throws IOException
    {
        super(inputStream, detachedContentStream, context);
        byte[] content = null;
        try {
            // The reader must stand on the outer EncryptedData SEQUENCE; anything else is rejected
            // before any field is read.
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            // next only checks that the component exists and names it in the error; the version is
            // then decoded just to move past it, and its value is not checked.
            next("version");
            AsnTagClass.INSTANCE.decode(berReader);
            next("encryptedContentInfo");
            if (berReader.getTag() != Asn1Codec.TAG_SEQUENCE) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            next("contentType");
            // contentTypeOid is state held by the superclass, filled here from the
            // encryptedContentInfo.
            contentTypeOid = (AlgorithmId) AsnObjectIdentifierType.INSTANCE.decode(berReader);
            next("contentEncryptionAlgorithm");
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(Asn1Codec.decode("AlgorithmIdentifier", berReader));
            encryptionOid = algorithm.getAlgorithmOid().toString();
            byte[] params = algorithm.getParameters();
            // The AlgorithmIdentifier parameters are read as an OCTET STRING IV; when they are
            // absent, iv stays null and the error surfaces only when the content is asked for.
            iv = params == null ? null
                : ((Asn1ByteArray) Asn1Codec.decode(OctetStringType.INSTANCE, params)).getBytes();
            // The encryptedContent [0] is optional; when it is absent, the ciphertext must come
            // from the detached stream.
            if (berReader.hasNext()) {
                if (berReader.getTag() != Asn1Codec.contextTag(0)) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
                content = CmsSupport.readOctetString(berReader);
                if (berReader.hasNext()) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
            }
            if (berReader.hasNext()) {
                if (berReader.getTag() != Asn1Codec.contextTag(1)) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
                List<Attribute> attributes = new ArrayList<Attribute>();
                while (berReader.hasNext()) {
                    attributes.add(new Attribute(berReader.getEncoded()));
                }
                unprotectedAttributes = attributes.toArray(new Attribute[attributes.size()]);
                if (berReader.hasNext()) {
                    throw new IOException(INVALID_ENCODING_MESSAGE);
                }
            }
        } catch (Asn1DecodeException e) {
            // Decoding errors from the ASN.1 layer are rethrown as IOException with the same
            // invalid-encoding message, keeping the cause.
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        }
        encryptedContent = content;
    }

    private void next(String component) throws IOException
    {
        if (!berReader.hasNext()) {
            throw new IOException(missingComponentMessage(component));
        }
    }

    /**
     * The decrypted content; it is decrypted on the first call, with the secret key set
     * before.
     *
     * @throws IOException if no secret key is set, there is no content, or decryption fails
     */
    @Override
    public InputStream getContentInputStream() throws IOException
    {
        // The plaintext stream is built once and cached, so later calls return the same stream and
        // a key set afterwards has no effect.
        if (contentDataStream == null) {
            byte[] ciphertext = encryptedContent;
            if (ciphertext == null) {
                if (detachedContentStream == null) {
                    throw new IOException("The encrypted data has no content and no detached content was given.");
                }
                // A detached stream is read in full before the key is checked, so a missing key is
                // reported only after that stream has been consumed.
                ciphertext = CmsSupport.readContentBytes(detachedContentStream);
            }
            if (secretKey == null) {
                throw new IOException("No secret key set for decrypting the content.");
            }
            if (iv == null) {
                throw new IOException(INVALID_ENCODING_MESSAGE);
            }
            byte[] plaintext;
            try {
                // The whole ciphertext is decrypted in one doFinal with the stored IV; false
                // selects decryption, where the encoder passes true for encryption.
                plaintext = CmsSupport.contentCipher(encryptionOid, secretKey, iv, false).doFinal(ciphertext);
            } catch (GeneralSecurityException e) {
                throw new IOException("Could not decrypt the content: " + e.getMessage(), e);
            }
            contentDataStream = new ContentStream(new ByteArrayInputStream(plaintext));
        }
        return contentDataStream;
    }
}
