// Stand-in for com.adobe.internal.io.stream.PaddedInputByteStream (Adobe's internal I/O library, not
// served by any registry): a stream followed by a number of copies of one pad byte (as the padding
// of an XMP packet).
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteReader;

import java.io.IOException;

public class PaddedInputByteStream extends DelegatingInputByteStream
{
    /**
     * @param source the bytes before the padding
     * @param padByte the value of each pad byte
     * @param padCount the number of pad bytes
     */
    public PaddedInputByteStream(InputByteStream source, int padByte, int padCount) throws IOException
    {
        final long sourceLength = source.length();
        final long length = sourceLength + Math.max(padCount, 0);
        setBase(new ByteReader()
        {
            public int read(long position) throws IOException
            {
                if (position < 0 || position >= length)
                {
                    return EOF;
                }
                return position < sourceLength ? source.seek(position).read() : padByte & 0xff;
            }

            public int read(long position, byte[] b, int offset, int len) throws IOException
            {
                if (position < 0 || position >= length)
                {
                    return EOF;
                }
                if (position < sourceLength)
                {
                    return source.seek(position).read(b, offset, (int) Math.min(len, sourceLength - position));
                }
                int n = (int) Math.min(len, length - position);
                java.util.Arrays.fill(b, offset, offset + n, (byte) padByte);
                return n;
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
