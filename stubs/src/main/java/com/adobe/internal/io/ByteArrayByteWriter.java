// Stand-in for com.adobe.internal.io.ByteArrayByteWriter (Adobe's internal I/O library, not served
// by any registry): a growable in-memory ByteWriter.
package com.adobe.internal.io;

import java.io.IOException;
import java.util.Arrays;

public class ByteArrayByteWriter implements ByteWriter
{
    private byte[] data;
    private int count;

    public ByteArrayByteWriter()
    {
        this(0);
    }

    public ByteArrayByteWriter(int initialSize)
    {
        data = new byte[Math.max(initialSize, 256)];
    }

    public int read(long position)
    {
        if (position < 0 || position >= count)
        {
            return EOF;
        }
        return data[(int) position] & 0xff;
    }

    public int read(long position, byte[] b, int offset, int length)
    {
        if (position < 0 || position >= count)
        {
            return EOF;
        }
        int n = (int) Math.min(length, count - position);
        System.arraycopy(data, (int) position, b, offset, n);
        return n;
    }

    public long length()
    {
        return count;
    }

    public void write(long position, int b) throws IOException
    {
        ensure(position, 1);
        data[(int) position] = (byte) b;
        count = Math.max(count, (int) position + 1);
    }

    public void write(long position, byte[] b, int offset, int length) throws IOException
    {
        ensure(position, length);
        System.arraycopy(b, offset, data, (int) position, length);
        count = Math.max(count, (int) position + length);
    }

    public void flush()
    {
    }

    public void close()
    {
    }

    /** A copy of the bytes written. */
    public byte[] toByteArray()
    {
        return Arrays.copyOf(data, count);
    }

    private void ensure(long position, int length) throws IOException
    {
        long end = position + length;
        if (position < 0 || end > Integer.MAX_VALUE - 8)
        {
            throw new IOException("Position out of range: " + position);
        }
        if (end > data.length)
        {
            data = Arrays.copyOf(data, (int) Math.min(Integer.MAX_VALUE - 8, Math.max(end, 2L * data.length)));
        }
    }
}
