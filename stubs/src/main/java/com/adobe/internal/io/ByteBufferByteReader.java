// Stand-in for com.adobe.internal.io.ByteBufferByteReader (Adobe's internal I/O library, not served
// by any registry): a ByteReader over a java.nio.ByteBuffer (or a byte array wrapped in one).
package com.adobe.internal.io;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferByteReader implements ByteReader
{
    private ByteBuffer buffer;

    public ByteBufferByteReader(ByteBuffer buffer)
    {
        this.buffer = buffer.slice();
    }

    public ByteBufferByteReader(byte[] bytes)
    {
        this(ByteBuffer.wrap(bytes));
    }

    public int read(long position) throws IOException
    {
        check();
        if (position < 0 || position >= buffer.limit())
        {
            return EOF;
        }
        return buffer.get((int) position) & 0xff;
    }

    public int read(long position, byte[] b, int offset, int length) throws IOException
    {
        check();
        if (position < 0 || position >= buffer.limit())
        {
            return EOF;
        }
        int n = (int) Math.min(length, buffer.limit() - position);
        buffer.get((int) position, b, offset, n);
        return n;
    }

    public long length() throws IOException
    {
        check();
        return buffer.limit();
    }

    public void close()
    {
        buffer = null;
    }

    private void check() throws IOException
    {
        if (buffer == null)
        {
            throw new IOException("ByteReader is closed");
        }
    }
}
