// Stand-in for com.adobe.internal.io.RangedByteWriter (Adobe's internal I/O library, not served by
// any registry): a ByteWriter that shows the data of another ByteWriter from an offset on, so that
// position 0 here is the offset there.
package com.adobe.internal.io;

import java.io.IOException;

public class RangedByteWriter implements ByteWriter
{
    private final ByteWriter original;
    private final long offset;
    private boolean closeOriginal = true;

    public RangedByteWriter(ByteWriter original, long offset)
    {
        this.original = original;
        this.offset = offset;
    }

    /** Whether close() closes the underlying ByteWriter too (it does unless set to false). */
    public void setCloseOriginal(boolean closeOriginal)
    {
        this.closeOriginal = closeOriginal;
    }

    public int read(long position) throws IOException
    {
        return position < 0 ? EOF : original.read(offset + position);
    }

    public int read(long position, byte[] b, int off, int length) throws IOException
    {
        return position < 0 ? EOF : original.read(offset + position, b, off, length);
    }

    public long length() throws IOException
    {
        return Math.max(0, original.length() - offset);
    }

    public void write(long position, int b) throws IOException
    {
        original.write(offset + position, b);
    }

    public void write(long position, byte[] b, int off, int length) throws IOException
    {
        original.write(offset + position, b, off, length);
    }

    public void flush() throws IOException
    {
        original.flush();
    }

    public void close() throws IOException
    {
        if (closeOriginal)
        {
            original.close();
        }
    }
}
