// Stand-in for com.adobe.internal.io.stream.BitInputStream (Adobe's internal I/O library, not served
// by any registry): reads values of 1 to 32 bits, most significant bit first, from an InputStream.
package com.adobe.internal.io.stream;

import java.io.IOException;
import java.io.InputStream;

public class BitInputStream
{
    private final InputStream in;
    private long buffer;
    private int bitsInBuffer;

    public BitInputStream(InputStream in) throws IOException
    {
        this.in = in;
    }

    /** @return the next value of bitCount bits, or -1 when fewer than bitCount bits are left */
    public int read(int bitCount) throws IOException
    {
        while (bitsInBuffer < bitCount)
        {
            int b = in.read();
            if (b < 0)
            {
                return -1;
            }
            buffer = (buffer << 8) | b;
            bitsInBuffer += 8;
        }
        bitsInBuffer -= bitCount;
        int value = (int) ((buffer >>> bitsInBuffer) & ((1L << bitCount) - 1));
        buffer &= (1L << bitsInBuffer) - 1;
        return value;
    }

    /** The next 8 bits. */
    public int read() throws IOException
    {
        return read(8);
    }

    /**
     * Reads count values of bitCount bits each into values.
     * @return the number of values read
     */
    public int read(int[] values, int bitCount, int count) throws IOException
    {
        int i = 0;
        for (; i < count; i++)
        {
            int v = read(bitCount);
            if (v < 0)
            {
                break;
            }
            values[i] = v;
        }
        return i;
    }

    /** Steps over bitCount bits. */
    public void skip(int bitCount) throws IOException
    {
        long left = bitCount;
        if (left <= bitsInBuffer)
        {
            bitsInBuffer -= (int) left;
            buffer &= (1L << bitsInBuffer) - 1;
            return;
        }
        left -= bitsInBuffer;
        bitsInBuffer = 0;
        buffer = 0;
        long bytes = left / 8;
        while (bytes > 0)
        {
            long s = in.skip(bytes);
            if (s <= 0)
            {
                if (in.read() < 0)
                {
                    return;
                }
                s = 1;
            }
            bytes -= s;
        }
        int rest = (int) (left % 8);
        if (rest > 0)
        {
            read(rest);
        }
    }

    public void close() throws IOException
    {
        in.close();
    }
}
