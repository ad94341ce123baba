// Stand-in for com.adobe.internal.io.ByteArrayByteReader (Adobe's internal I/O library, not served
// by any registry): a ByteReader over a byte array.
package com.adobe.internal.io;

import java.io.IOException;

public class ByteArrayByteReader implements ByteReader
{
    private byte[] data;
    private final int start;
    private final int count;

    public ByteArrayByteReader(byte[] data)
    {
        this(data, 0, data.length);
    }

    public ByteArrayByteReader(byte[] data, int offset, int length)
    {
        this.data = data;
        this.start = offset;
        this.count = length;
    }

    public int read(long position) throws IOException
    {
        check();
        if (position < 0 || position >= count)
        {
            return EOF;
        }
        return data[start + (int) position] & 0xff;
    }

    public int read(long position, byte[] b, int offset, int length) throws IOException
    {
        check();
        if (position < 0 || position >= count)
        {
            return EOF;
        }
        int n = (int) Math.min(length, count - position);
        System.arraycopy(data, start + (int) position, b, offset, n);
        return n;
    }

    public long length() throws IOException
    {
        check();
        return count;
    }

    public void close()
    {
        data = null;
    }

    private void check() throws IOException
    {
        if (data == null)
        {
            throw new IOException("ByteReader is closed");
        }
    }
}
