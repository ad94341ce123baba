/*
 * Thin wrapper over an OutputStream for emitting ASN.1 encodings. Each write goes straight to the
 * stream and adds to a running byte count. writeHeader builds the header octets through Asn1Writer
 * and writes them the same way.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 headers and content bytes to a stream and counts the bytes written. I/O errors
 * are rethrown unchecked as {@link Asn1DecodeException}.
 */
public class DerWriter
{
    private final OutputStream out;
    /**
     * Counts only bytes whose write returned normally.
     */
    private long bytesWritten;

    DerWriter(OutputStream out)
    {
        // Rejected up front, so a missing stream fails at construction rather than at the first
        // write.
        if (out == null) {
            throw new IllegalArgumentException("The output stream parameter is null.");
        }
        this.out = out;
    }

    /**
     * Writes bytes.
     */
    public void write(byte[] data, int offset, int length)
    {
        try {
            out.write(data, offset, length);
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
        // Added after the write, so a failed write leaves the count unchanged; length is taken as
        // given and not checked against data.
        bytesWritten += length;
    }

    /**
     * Writes one byte.
     */
    public void write(int b)
    {
        try {
            out.write(b);
        } catch (IOException e) {
            throw new Asn1DecodeException(e);
        }
        bytesWritten++;
    }

    /**
     * Writes the identifier and definite length octets of an element.
     *
     * @param constructed whether the element is constructed
     * @param tag the tag, as made by {@link Asn1Codec#makeTag(int, int)}
     * @param length the content length
     */
    public void writeHeader(boolean constructed, int tag, long length)
    {
        byte[] header = Asn1Writer.header(constructed, tag, length);
        write(header, 0, header.length);
    }

    /**
     * @return the number of bytes written so far
     */
    public long getBytesWritten()
    {
        return bytesWritten;
    }
}
