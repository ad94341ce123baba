// Stand-in for com.adobe.internal.io.stream.RangeInputByteStream (Adobe's internal I/O library, not
// served by any registry): the bytes of several ranges of a stream, one after the other, as one
// stream (as for the ByteRange of a signature).
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteReader;

import java.io.IOException;

public class RangeInputByteStream extends DelegatingInputByteStream
{
    /**
     * @param source the stream the ranges are in
     * @param ranges pairs of offset and length in source
     */
    public RangeInputByteStream(InputByteStream source, long[] ranges) throws IOException
    {
        if (ranges.length % 2 != 0)
        {
            throw new IOException("Ranges must be pairs of offset and length");
        }
        long total = 0;
        for (int i = 0; i < ranges.length; i += 2)
        {
            if (ranges[i] < 0 || ranges[i + 1] < 0 || ranges[i] + ranges[i + 1] > source.length())
            {
                throw new IOException("Range out of the stream: " + ranges[i] + "+" + ranges[i + 1]);
            }
            total += ranges[i + 1];
        }
        final long length = total;
        setBase(new ByteReader()
        {
            public int read(long position) throws IOException
            {
                byte[] one = new byte[1];
                return read(position, one, 0, 1) == 1 ? one[0] & 0xff : EOF;
            }

            public int read(long position, byte[] b, int offset, int len) throws IOException
            {
                if (position < 0 || position >= length)
                {
                    return EOF;
                }
                for (int i = 0; i < ranges.length; i += 2)
                {
                    if (position < ranges[i + 1])
                    {
                        int n = (int) Math.min(len, ranges[i + 1] - position);
                        return source.seek(ranges[i] + position).read(b, offset, n);
                    }
                    position -= ranges[i + 1];
                }
                return EOF;
            }

            public long length()
            {
                return length;
            }

            public void close() throws IOException
            {
                source.close();
            }
        });
    }
}
