// Stand-in for com.adobe.internal.io.ByteReader (Adobe's internal I/O library, not served by any
// registry): random-access reading of bytes by absolute position.
package com.adobe.internal.io;

import java.io.IOException;

public interface ByteReader
{
    /** Returned by the reads at or past the end of the data. */
    int EOF = -1;

    /**
     * @return the byte at the position (0..255), or EOF at or past the end
     */
    int read(long position) throws IOException;

    /**
     * Reads up to length bytes from the position into b.
     * @return the number of bytes read, or EOF when the position is at or past the end
     */
    int read(long position, byte[] b, int offset, int length) throws IOException;

    long length() throws IOException;

    void close() throws IOException;
}
