// Part of the stand-in for Adobe's com.adobe.internal.io.stream package (not served by any
// registry): the InputByteStream over a range of a ByteReader.
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteReader;

import java.io.IOException;
import java.io.InputStream;

final class ByteReaderInputByteStream implements InputByteStream
{
    private final StreamManager manager;
    private ByteReader reader;
    private final long start;
    private final long length;
    private long position;

    /** length < 0: to the end of the reader as it is now. Without a manager nothing is registered. */
    ByteReaderInputByteStream(StreamManager manager, ByteReader reader, long start, long length) throws IOException
    {
        this.manager = manager;
        this.reader = reader;
        this.start = start;
        this.length = length < 0 ? Math.max(0, reader.length() - start) : length;
    }

    private ByteReader reader() throws IOException
    {
        if (reader == null)
        {
            throw new IOException("InputByteStream is closed");
        }
        return reader;
    }

    public InputByteStream seek(long pos) throws IOException
    {
        reader();
        if (pos < 0)
        {
            throw new IOException("Negative seek position: " + pos);
        }
        position = Math.min(pos, length);
        return this;
    }

    public long getPosition() throws IOException
    {
        reader();
        return position;
    }

    public long length() throws IOException
    {
        reader();
        return length;
    }

    public long bytesAvailable() throws IOException
    {
        reader();
        return length - position;
    }

    public boolean eof() throws IOException
    {
        reader();
        return position >= length;
    }

    public int read() throws IOException
    {
        ByteReader r = reader();
        if (position >= length)
        {
            return EOF;
        }
        int b = r.read(start + position);
        if (b != EOF)
        {
            position++;
        }
        return b;
    }

    public int read(byte[] bytes) throws IOException
    {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte[] bytes, int offset, int len) throws IOException
    {
        ByteReader r = reader();
        if (len == 0)
        {
            return 0;
        }
        if (position >= length)
        {
            return EOF;
        }
        int want = (int) Math.min(len, length - position);
        int total = 0;
        while (total < want)
        {
            int n = r.read(start + position, bytes, offset + total, want - total);
            if (n <= 0)
            {
                break;
            }
            total += n;
            position += n;
        }
        return total == 0 ? EOF : total;
    }

    public int unget() throws IOException
    {
        ByteReader r = reader();
        if (position > 0)
        {
            position--;
        }
        return r.read(start + position);
    }

    public InputByteStream slice() throws IOException
    {
        return slice(0, length());
    }

    public InputByteStream slice(long begin, long len) throws IOException
    {
        reader();
        if (begin < 0 || len < 0 || begin + len > length)
        {
            throw new IOException("Slice out of range: " + begin + "+" + len + " of " + length);
        }
        ByteReaderInputByteStream slice = new ByteReaderInputByteStream(manager, reader, start + begin, len);
        return manager == null ? slice : manager.register(slice);
    }

    public InputStream toInputStream() throws IOException
    {
        return new ReaderInputStream(reader(), start + position, start + length);
    }

    public void close()
    {
        if (reader != null)
        {
            reader = null;
            if (manager != null)
            {
                manager.unregister(this);
            }
        }
    }

    /** Reads a range of a ByteReader; independent of the stream that made it. */
    static final class ReaderInputStream extends InputStream
    {
        private final ByteReader reader;
        private long pos;
        private final long end;
        private long mark;

        ReaderInputStream(ByteReader reader, long pos, long end)
        {
            this.reader = reader;
            this.pos = pos;
            this.end = end;
            this.mark = pos;
        }

        public int read() throws IOException
        {
            if (pos >= end)
            {
                return -1;
            }
            int b = reader.read(pos);
            if (b >= 0)
            {
                pos++;
            }
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException
        {
            if (len == 0)
            {
                return 0;
            }
            if (pos >= end)
            {
                return -1;
            }
            int n = reader.read(pos, b, off, (int) Math.min(len, end - pos));
            if (n > 0)
            {
                pos += n;
            }
            return n;
        }

        public long skip(long n)
        {
            long s = Math.max(0, Math.min(n, end - pos));
            pos += s;
            return s;
        }

        public int available()
        {
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0, end - pos));
        }

        public boolean markSupported()
        {
            return true;
        }

        public synchronized void mark(int readlimit)
        {
            mark = pos;
        }

        public synchronized void reset()
        {
            pos = mark;
        }
    }
}
