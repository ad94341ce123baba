/*
 * Turns encoded certificate bytes into a ParsedX509Certificate. The format-aware overload only
 * checks that the format is ENCODED and then calls the buffer overload, so all parsing happens in
 * the ParsedX509Certificate constructor.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.nio.ByteBuffer;
import java.security.cert.CertificateException;

/**
 * Decodes certificates into the provider's own certificate type, {@link ParsedX509Certificate}.
 */
public final class CertificateDecoder
{
    private CertificateDecoder()
    {
    }

    /**
     * @param encoding the encoded certificate, from its position to its limit
     * @return the certificate
     * @throws CertificateException if the bytes are not a certificate
     */
    public static ParsedX509Certificate decode(ByteBuffer encoding) throws CertificateException
    {
        // Copies exactly the bytes from position to limit. This leaves the buffer's position at
        // its limit, so a caller that needs the bytes again must duplicate or rewind the buffer
        // first.
        byte[] bytes = new byte[encoding.remaining()];
        encoding.get(bytes);
        return new ParsedX509Certificate(bytes);
    }

    /**
     * As {@link #decode(ByteBuffer)}, for a certificate of the given format; the FIPS 140 context
     * takes no part in decoding.
     */
    public static ParsedX509Certificate decode(FipsContext context, CertificateFormat format, ByteBuffer encoding)
        throws CertificateException
    {
        // Any format other than ENCODED, including null, fails here before the buffer is read.
        if (format != CertificateFormat.ENCODED) {
            throw new CertificateException("Unsupported certificate format: " + format);
        }
        return decode(encoding);
    }
}
