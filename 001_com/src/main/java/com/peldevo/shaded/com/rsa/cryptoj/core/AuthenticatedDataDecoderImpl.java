/*
 * Adapts AuthenticatedDataContent to the AuthenticatedDataDecoder API. The constructor parses the
 * whole structure up front and exposes the content type and unauthenticated attributes. The
 * content stream is opened lazily, so the authentication key can be decrypted first. verify may
 * run only after that stream is closed.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.AuthenticatedDataDecoder;
import com.peldevo.shaded.com.rsa.jsafe.cms.CMSException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an AuthenticatedData (RFC 5652, 9). After {@link #decryptAuthenticationKey} has
 * decrypted the MAC key for one of the recipients, the content stream gives the content, and
 * once it is closed {@link #verify()} checks the MAC.
 */
public final class AuthenticatedDataDecoderImpl extends AuthenticatedDataDecoder
{
    private Boolean verified;

    /**
     * @param inputStream the encoding of the AuthenticatedData
     * @param detachedContentStream the content when it is not encapsulated, or {@code null}
     * @param context the crypto context
     * @throws IOException if the encoding is not an AuthenticatedData
     */
    public AuthenticatedDataDecoderImpl(InputStream inputStream, InputStream detachedContentStream,
                                        FipsContext context) throws IOException
    {
        super(inputStream, detachedContentStream, context);
        try {
            // Any structural mismatch, including a cast that fails because an element has the
            // wrong type, is reported as an IOException with the invalid-encoding message.
            parsedData = new AuthenticatedDataContent(berReader);
        } catch (Asn1DecodeException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        } catch (ClassCastException e) {
            throw new IOException(INVALID_ENCODING_MESSAGE, e);
        }
        contentTypeOid = parsedData.getContentType();
        unauthenticatedAttributes = parsedData.getUnauthenticatedAttributes();
    }

    /**
     * The content; the MAC is computed as it is read.
     *
     * @throws IOException if the authentication key has not been decrypted
     */
    @Override
    public InputStream getContentInputStream() throws IOException
    {
        // The stream is opened once and reused. A second call must not build a fresh HMAC, or the
        // content already read would be lost from the MAC.
        if (contentDataStream == null) {
            contentDataStream = parsedData.openContent(detachedContentStream);
        }
        return contentDataStream;
    }

    /**
     * @return whether the MAC of the content (and authenticated attributes) is valid
     * @throws CMSException if the content stream has not been read and closed
     */
    @Override
    public boolean verify() throws CMSException
    {
        // The content must have been read and closed first, because the MAC is only complete once
        // every content byte has passed through it.
        ensureContentStreamClosed();
        // The result is cached because parsedData.verify consumes the MAC and digest state. A
        // second run would compare reset values and report false.
        if (verified == null) {
            verified = Boolean.valueOf(parsedData.verify());
        }
        return verified.booleanValue();
    }
}
