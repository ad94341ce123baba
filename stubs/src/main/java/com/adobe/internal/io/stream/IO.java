// Stand-in for com.adobe.internal.io.stream.IO (Adobe's internal I/O library, not served by any
// registry): copying between the stream kinds, and small byte helpers.
package com.adobe.internal.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IO
{
    private static final int BUFFER_SIZE = 8192;

    private IO()
    {
    }

    /** Copies from the position of in to its end; returns the number of bytes copied. */
    public static long copy(InputByteStream in, OutputByteStream out) throws IOException
    {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
        {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /** Copies length bytes of in from offset on (the position of in is moved). */
    public static long copy(InputByteStream in, long offset, long length, OutputByteStream out) throws IOException
    {
        in.seek(offset);
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        while (total < length)
        {
            int n = in.read(buf, 0, (int) Math.min(buf.length, length - total));
            if (n <= 0)
            {
                break;
            }
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    public static long copy(InputByteStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
        {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    public static long copy(InputStream in, OutputByteStream out) throws IOException
    {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
        {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0)
        {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /** Copies at most count bytes; returns the number copied (0 at the end of in). */
    public static int copy(InputStream in, int count, OutputStream out) throws IOException
    {
        byte[] buf = new byte[BUFFER_SIZE];
        int total = 0;
        while (total < count)
        {
            int n = in.read(buf, 0, Math.min(buf.length, count - total));
            if (n <= 0)
            {
                break;
            }
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Reads at most count samples of bitsPerSample bits each and writes each sample as one byte.
     * @return the number of samples copied (0 at the end of in)
     */
    public static int copy(BitInputStream in, int count, OutputStream out, int bitsPerSample) throws IOException
    {
        int total = 0;
        while (total < count)
        {
            int v = in.read(bitsPerSample);
            if (v < 0)
            {
                break;
            }
            out.write(v);
            total++;
        }
        return total;
    }

    /** The low byteCount bytes of value, most significant first. */
    public static byte[] longToByteArray(long value, int byteCount)
    {
        byte[] result = new byte[byteCount];
        for (int i = byteCount - 1; i >= 0; i--)
        {
            result[i] = (byte) value;
            value >>>= 8;
        }
        return result;
    }

    /** The bytes from the position of in to its end. */
    public static byte[] inputByteStreamToArray(InputByteStream in) throws IOException
    {
        long available = in.bytesAvailable();
        if (available > Integer.MAX_VALUE - 8)
        {
            throw new IOException("Stream too large for an array: " + available);
        }
        byte[] result = new byte[(int) available];
        int done = 0;
        while (done < result.length)
        {
            int n = in.read(result, done, result.length - done);
            if (n <= 0)
            {
                break;
            }
            done += n;
        }
        return done == result.length ? result : java.util.Arrays.copyOf(result, done);
    }

    /**
     * Compares the bytes of both streams from position 0 (positions are moved), as unsigned
     * values; a stream that is a leading part of the other is the smaller, and null is smaller
     * than any stream.
     *
     * @return 0 when both hold the same bytes (or both are null), a negative number when a is the
     *         smaller, a positive one when b is
     */
    public static int compareInputByteStreams(InputByteStream a, InputByteStream b) throws IOException
    {
        if (a == null || b == null)
        {
            return (a == null ? 0 : 1) - (b == null ? 0 : 1);
        }
        a.seek(0);
        b.seek(0);
        while (true)
        {
            int x = a.read();
            int y = b.read();
            if (x != y)
            {
                return x - y;
            }
            if (x < 0)
            {
                return 0;
            }
        }
    }
}
