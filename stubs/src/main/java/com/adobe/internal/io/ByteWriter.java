// Stand-in for com.adobe.internal.io.ByteWriter (Adobe's internal I/O library, not served by any
// registry): random-access writing of bytes by absolute position; what is written can be read back.
package com.adobe.internal.io;

import java.io.IOException;

public interface ByteWriter extends ByteReader
{
    /** Writes the low 8 bits of b at the position, growing the data when the position is at its end. */
    void write(long position, int b) throws IOException;

    void write(long position, byte[] b, int offset, int length) throws IOException;

    void flush() throws IOException;
}
