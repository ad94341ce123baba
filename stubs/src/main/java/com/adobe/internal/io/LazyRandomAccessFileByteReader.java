// Stand-in for com.adobe.internal.io.LazyRandomAccessFileByteReader (Adobe's internal I/O library,
// not served by any registry): a ByteReader over a file that is opened on the first read.
package com.adobe.internal.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LazyRandomAccessFileByteReader implements ByteReader
{
    private final File file;
    private RandomAccessFile raf;
    private boolean closed;

    public LazyRandomAccessFileByteReader(File file)
    {
        this.file = file;
    }

    private RandomAccessFile file() throws IOException
    {
        if (closed)
        {
            throw new IOException("ByteReader is closed");
        }
        if (raf == null)
        {
            raf = new RandomAccessFile(file, "r");
        }
        return raf;
    }

    public int read(long position) throws IOException
    {
        RandomAccessFile f = file();
        if (position < 0 || position >= f.length())
        {
            return EOF;
        }
        f.seek(position);
        return f.read();
    }

    public int read(long position, byte[] b, int offset, int length) throws IOException
    {
        RandomAccessFile f = file();
        if (position < 0 || position >= f.length())
        {
            return EOF;
        }
        f.seek(position);
        return f.read(b, offset, length);
    }

    public long length() throws IOException
    {
        return file().length();
    }

    public void close() throws IOException
    {
        closed = true;
        if (raf != null)
        {
            raf.close();
            raf = null;
        }
    }
}
