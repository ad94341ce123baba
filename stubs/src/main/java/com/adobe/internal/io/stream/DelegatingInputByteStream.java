// Part of the stand-in for Adobe's com.adobe.internal.io.stream package (not served by any
// registry): base of the InputByteStreams that present bytes they compute (cropped, padded,
// ranged) through an InputByteStream over those bytes.
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteReader;

import java.io.IOException;
import java.io.InputStream;

abstract class DelegatingInputByteStream implements InputByteStream
{
    private InputByteStream base;

    /** Must be called once by the constructor of the subclass. */
    final void setBase(ByteReader bytes) throws IOException
    {
        base = new ByteReaderInputByteStream(null, bytes, 0, -1);
    }

    public InputByteStream seek(long position) throws IOException
    {
        base.seek(position);
        return this;
    }

    public long getPosition() throws IOException
    {
        return base.getPosition();
    }

    public long length() throws IOException
    {
        return base.length();
    }

    public long bytesAvailable() throws IOException
    {
        return base.bytesAvailable();
    }

    public boolean eof() throws IOException
    {
        return base.eof();
    }

    public int read() throws IOException
    {
        return base.read();
    }

    public int read(byte[] bytes) throws IOException
    {
        return base.read(bytes);
    }

    public int read(byte[] bytes, int position, int length) throws IOException
    {
        return base.read(bytes, position, length);
    }

    public int unget() throws IOException
    {
        return base.unget();
    }

    public InputByteStream slice() throws IOException
    {
        return base.slice();
    }

    public InputByteStream slice(long begin, long length) throws IOException
    {
        return base.slice(begin, length);
    }

    public InputStream toInputStream() throws IOException
    {
        return base.toInputStream();
    }

    public void close() throws IOException
    {
        base.close();
    }
}
