/*
 * Wraps a BER EnvelopedData in a decoder. The superclass constructor sets up the reader and the
 * inherited stream fields, and then the body parses the structure into envelopedInfo and copies
 * its content type and unprotected attributes into inherited fields. Content is decrypted lazily
 * on the first request for the content stream, so a recipient's key has to be decrypted before
 * that call.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.EnvelopedDataDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an EnvelopedData (RFC 5652, 6). After {@link #decryptContentEncryptionKey} has
 * decrypted the content-encryption key for one of the recipients, the content stream gives
 * the decrypted content.
 */
public final class EnvelopedDataDecoderImpl extends EnvelopedDataDecoder
{
    /**
     * @param inputStream the encoding of the EnvelopedData
     * @param detachedContentStream the encrypted content when it is not encapsulated, or
     *        {@code null}
     * @param context the crypto context
     * @throws IOException if the encoding is not an EnvelopedData
     */
    public EnvelopedDataDecoderImpl(InputStream inputStream, InputStream detachedContentStream, FipsContext context)
        throws IOException
    {
        super(inputStream, detachedContentStream, context);
        // A decode failure and a ClassCastException from an element of an unexpected type both
        // become the same IOException, so callers see one error for any malformed encoding.
        try {
            envelopedInfo = new EnvelopedDataContent(berReader);
        } catch (Asn1DecodeException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (ClassCastException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        }
        contentTypeOid = envelopedInfo.getContentType();
        unprotectedAttributes = envelopedInfo.getUnprotectedAttributes();
    }

    /**
     * The decrypted content; it is decrypted on the first call.
     *
     * @throws IOException if the content-encryption key has not been decrypted or decryption
     *         of the content fails
     */
    @Override
    public InputStream getContentInputStream() throws IOException
    {
        // Decryption runs only once. Later calls return the same stream object, already partly
        // read, not a fresh copy.
        if (contentDataStream == null) {
            contentDataStream = new ContentStream(envelopedInfo.decryptContent(detachedContentStream));
        }
        return contentDataStream;
    }
}
