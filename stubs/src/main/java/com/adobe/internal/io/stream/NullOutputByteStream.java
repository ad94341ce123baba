// Stand-in for com.adobe.internal.io.stream.NullOutputByteStream (Adobe's internal I/O library, not
// served by any registry): an OutputByteStream that keeps no data and only counts position and length.
package com.adobe.internal.io.stream;

import java.io.IOException;

public class NullOutputByteStream implements OutputByteStream
{
    private long position;
    private long length;

    public NullOutputByteStream()
    {
    }

    public OutputByteStream seek(long pos) throws IOException
    {
        if (pos < 0)
        {
            throw new IOException("Negative seek position: " + pos);
        }
        position = pos;
        return this;
    }

    public long getPosition()
    {
        return position;
    }

    public long length()
    {
        return length;
    }

    public void write(int b)
    {
        position++;
        length = Math.max(length, position);
    }

    public void write(byte[] bytes)
    {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int len)
    {
        position += len;
        length = Math.max(length, position);
    }

    public void flush()
    {
    }

    public void close()
    {
    }

    /** Nothing was kept, so there is nothing to read back. */
    public InputByteStream closeAndConvert() throws IOException
    {
        throw new IOException("NullOutputByteStream keeps no data");
    }

    public SkippingOutputStream toOutputStream()
    {
        return new SkippingOutputStream()
        {
            public void write(int b)
            {
                NullOutputByteStream.this.write(b);
            }

            public void write(byte[] b, int off, int len)
            {
                NullOutputByteStream.this.write(b, off, len);
            }

            public void skip(long count)
            {
                position += count;
            }
        };
    }
}
