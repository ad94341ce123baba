// Stand-in for com.adobe.internal.io.stream.InputByteStream (Adobe's internal I/O library, not
// served by any registry): a positioned, seekable, sliceable view on a range of bytes.
package com.adobe.internal.io.stream;

import java.io.IOException;
import java.io.InputStream;

public interface InputByteStream
{
    /** Returned by read() at the end of the stream. */
    int EOF = -1;

    /** Moves to the position (0 is the first byte of this stream) and returns this stream. */
    InputByteStream seek(long position) throws IOException;

    long getPosition() throws IOException;

    long length() throws IOException;

    /** The number of bytes from the position to the end. */
    long bytesAvailable() throws IOException;

    boolean eof() throws IOException;

    /** @return the next byte (0..255), or EOF */
    int read() throws IOException;

    int read(byte[] bytes) throws IOException;

    /** @return the number of bytes read, or EOF when the stream is at its end */
    int read(byte[] bytes, int position, int length) throws IOException;

    /** Steps back one byte and returns the byte stepped back onto. */
    int unget() throws IOException;

    /** A new stream over the same bytes as this one, positioned at 0. */
    InputByteStream slice() throws IOException;

    /** A new stream over length bytes from begin (a position of this stream), positioned at 0. */
    InputByteStream slice(long begin, long length) throws IOException;

    /** An InputStream that reads from the position to the end; it stays usable when this stream is closed. */
    InputStream toInputStream() throws IOException;

    void close() throws IOException;
}
