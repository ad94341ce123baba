// Stand-in for com.adobe.internal.io.stream.OutputByteStream (Adobe's internal I/O library, not
// served by any registry): a positioned, seekable writer that can be turned into an InputByteStream
// over what was written.
package com.adobe.internal.io.stream;

import java.io.IOException;

public interface OutputByteStream
{
    OutputByteStream seek(long position) throws IOException;

    long getPosition() throws IOException;

    /** The number of bytes written (the highest position reached). */
    long length() throws IOException;

    void write(int b) throws IOException;

    void write(byte[] bytes) throws IOException;

    void write(byte[] bytes, int offset, int length) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    /** Closes this stream and returns a stream that reads what was written, positioned at 0. */
    InputByteStream closeAndConvert() throws IOException;

    /** An OutputStream that writes at the position of this stream; closing it leaves this stream open. */
    SkippingOutputStream toOutputStream() throws IOException;
}
