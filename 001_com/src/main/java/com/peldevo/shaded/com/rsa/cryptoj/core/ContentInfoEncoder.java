/*
 * Writes a ContentInfo as a stream. openContentStream emits the SEQUENCE header, the DER
 * content-type identifier and the [0] header, all with indefinite lengths, then returns a stream
 * that passes the nested encoding straight through to cipherOutputStream. Closing that stream
 * writes the two end-of-contents markers, so the caller must close it after writing all content.
 * Nothing is buffered, and writes after close fail.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.ContentType;
import com.peldevo.shaded.com.rsa.jsafe.cms.Encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes a ContentInfo (RFC 5652, 3) in BER with indefinite lengths: the content written to
 * the content stream, the encoding of the nested object, becomes its [0] content, and closing
 * the stream ends the ContentInfo.
 */
public final class ContentInfoEncoder extends Encoder
{
    /** The end-of-contents octets of an indefinite-length element. */
    static final byte[] END_OF_CONTENTS = { 0, 0 };

    /**
     * @param outputStream where the encoding is written
     * @param secondaryOutputStream not used; a ContentInfo has no detached content
     * @param context the crypto context
     */
    public ContentInfoEncoder(OutputStream outputStream, OutputStream secondaryOutputStream, FipsContext context)
    {
        super(outputStream, secondaryOutputStream, context);
    }

    @Override
    public ContentType getType()
    {
        return ContentType.CONTENT_INFO;
    }

    @Override
    protected OutputStream openContentStream(AlgorithmId contentType) throws IOException
    {
        // The encoding fixes this order: SEQUENCE header, then the identifier, then the [0]
        // header. close() ends the two headers in reverse order.
        writeIndefiniteHeader(cipherOutputStream, Asn1Codec.TAG_SEQUENCE);
        byte[] oid = Asn1Codec.encodeDer(contentType);
        cipherOutputStream.write(oid, 0, oid.length);
        writeIndefiniteHeader(cipherOutputStream, Asn1Codec.contextTag(0));
        // Writes go straight through without buffering, so the nested encoding lands in order
        // between the [0] header and its end marker.
        return new OutputStream() {
            private boolean closed;

            @Override
            public void write(int b) throws IOException
            {
                ensureOpen();
                cipherOutputStream.write(b);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException
            {
                ensureOpen();
                cipherOutputStream.write(data, offset, length);
            }

            private void ensureOpen() throws IOException
            {
                if (closed) {
                    throw new IOException("The content stream is closed.");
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
                // The flag makes close idempotent. A second close writes no further markers, which
                // would otherwise add stray octets after the ContentInfo.
                if (!closed) {
                    closed = true;
                    // The first end-of-contents pair ends the [0] element and the second ends the
                    // SEQUENCE.
                    cipherOutputStream.write(END_OF_CONTENTS, 0, 2);
                    cipherOutputStream.write(END_OF_CONTENTS, 0, 2);
                    outputStream.flush();
                }
            }
        };
    }

    /**
     * Writes the identifier octets of a constructed element and the indefinite length octet.
     */
    static void writeIndefiniteHeader(Asn1Writer writer, int tag)
    {
        // The header is built for length 0, whose last octet is the single length octet. That
        // octet is dropped and 0x80, the indefinite-length form, is written in its place, which
        // works for a tag of any size.
        byte[] header = Asn1Writer.header(true, tag, 0);
        writer.write(header, 0, header.length - 1);
        writer.write(0x80);
    }
}
