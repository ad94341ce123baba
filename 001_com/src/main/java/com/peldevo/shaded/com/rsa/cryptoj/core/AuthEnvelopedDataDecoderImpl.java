/*
 * Decodes an AuthEnvelopedData by handing the base class's BER reader to AuthEnvelopedDataContent,
 * and fills the content type and unauthenticated attributes from the result. Decryption is
 * deferred to the first getContentInputStream call. verify can answer only after the content
 * stream has been closed.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.AuthEnvelopedDataDecoder;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an AuthEnvelopedData (RFC 5083). After {@link #decryptContentEncryptionKey} has
 * decrypted the content-encryption key for one of the recipients, the content stream gives the
 * decrypted content, and once it is closed {@link #verify()} tells whether it was authentic.
 */
public final class AuthEnvelopedDataDecoderImpl extends AuthEnvelopedDataDecoder
{
    /**
     * @param inputStream the encoding of the AuthEnvelopedData
     * @param detachedContentStream the encrypted content when it is not encapsulated, or
     *        {@code null}
     * @param context the crypto context
     * @throws IOException if the encoding is not an AuthEnvelopedData
     */
    public AuthEnvelopedDataDecoderImpl(InputStream inputStream, InputStream detachedContentStream,
                                        FipsContext context) throws IOException
    {
        super(inputStream, detachedContentStream, context);
        try {
            // Parse errors and wrong component types, which show up as failed casts in the parser,
            // are both reported as an invalid encoding.
            parsedData = new AuthEnvelopedDataContent(berReader);
        } catch (Asn1DecodeException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (ClassCastException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        }
        contentTypeOid = parsedData.getContentType();
        unauthenticatedAttributes = parsedData.getUnauthenticatedAttributes();
    }

    /**
     * The decrypted content; it is decrypted and authenticated on the first call, and empty if
     * it is not authentic.
     *
     * @throws IOException if the content-encryption key has not been decrypted
     */
    @Override
    public InputStream getContentInputStream() throws IOException
    {
        // Decryption runs once, on the first call, and later calls return the same stream. The key
        // must be set on parsedData before that call, or decryptContent throws.
        if (contentDataStream == null) {
            contentDataStream = new ContentStream(parsedData.decryptContent(detachedContentStream));
        }
        return contentDataStream;
    }

    /**
     * @return whether the content (and authenticated attributes) passed authentication
     * @throws CMSException if the content stream has not been read and closed
     */
    @Override
    public boolean verify() throws CMSException
    {
        // Requires the content stream to be closed first; the authentic flag is set only once
        // decryption has run.
        ensureContentStreamClosed();
        return parsedData.isAuthentic();
    }
}
