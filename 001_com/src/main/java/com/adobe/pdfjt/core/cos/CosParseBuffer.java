package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a cache/buffer for reading data.
 */
final class CosParseBuffer implements InputByteStream
{
    /**
     * Construct a buffer that caches data read from the underlying stream.
     * 
     * @param in
     *            the input stream
     * @param bufSize
     *            the buffer size
     */
    CosParseBuffer(InputByteStream in, int bufSize) throws IOException
    {
        // Fills the first buffer at construction; bufferStart is the source position at that
        // moment.
        source = in;
        bufferSize = bufSize;
        buffer = new byte[bufferSize];
        bufferStart = source.getPosition();
        bufferLimit = Math.max(0, source.read(buffer));
    }

    CosParseBuffer(InputByteStream in, int bufSize, boolean limited) throws IOException
    {
        this(in, bufSize);
        this.limited = limited;
    }

    /**
     * Read a byte. This may result in one or more reads from the source input
     * stream.
     * 
     * @throws IOException
     *             if the read fails
     * @return the byte read or -1 if end of stream
     */
    public int read() throws IOException
    {
        // A limited buffer never refills, so at most bufSize bytes can be read from it.
        if (limited && (index == bufferSize)) // only allow bufSize bytes from a
        // limited stream
        {
            return -1;
        }

        // if have it in buffer then just return it
        if (index != bufferLimit)
        {
            // Masking gives 0..255, so a 0xFF byte is not confused with -1.
            return 0xff & (int) buffer[index++];
        }

        // adjust the buffer
        consumed += index;
        index = 0;

        // the buffer has been fully consumed, get more
        {
            bufferLimit = source.read(buffer);

            // A zero or negative read from source ends the stream with -1.
            if (bufferLimit <= 0)
            {
                bufferLimit = 0;
                return -1;
            }
            else
            {
                // got it, return it
                index = 0;
                return 0xff & (int) buffer[index++];
            }
        }
    }

    /**
     * Push back a byte onto the stream. Implementations may also just adjust
     * the offest. In any case the implementations should guarentee the last
     * byte read can always be pushed back as successive operations may occur.
     */
    public int unget()
    {
        // At index 0 nothing moves, so only bytes of the current buffer can be pushed back. The
        // byte at the resulting index is returned.
        if (index > 0)
        {
            index--;
        }
        return buffer[index];
    }

    /**
     * Get the position.
     * 
     * @return the current pointer in the buffer.
     */
    public long getPosition()
    {
        // For example, a buffer started at 1000 with one 4096-byte buffer consumed and index 10
        // gives 1000 + 4096 + 10 = 5106.
        return bufferStart + consumed + index;
    }

    /**
     * Close the buffer. The buffer should not be used again after this method
     * is called as the buffer memory will be freed.
     */
    public void close() throws IOException
    {
        // Leaves source at the logical position, so reading from it resumes just after the bytes
        // consumed here.
        source.seek(bufferStart + consumed + index);

        source = null;
        buffer = null;
    }

    public boolean eof() throws IOException
    {
        // Unread bytes remain in the buffer, so eof is false whatever source reports.
        if (index < bufferLimit)
        {
            return false;
        }

        return source.eof();
    }

    private InputByteStream source;
    private int bufferSize;
    private long bufferStart;
    private int consumed;
    private int index;
    private int bufferLimit;
    private byte[] buffer;

    private boolean limited;

    // //////////////////////////////////////////////////////////////////////
    // Adapters to bring CosParseBuffer in to compliance with InputByteStream.
    // Those methods are not supported and throw.
    // //////////////////////////////////////////////////////////////////////

    @Override
    public long bytesAvailable() throws IOException
    {
        // Only read(), unget, getPosition, eof and close work on this buffer; every other method
        // throws.
        throw new IOException("Unimplemented method call on CosParseBuf: bytesAvailable");
    }

    @Override
    public long length() throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: length");
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: read");
    }

    @Override
    public int read(byte[] buffer, int offset, int sizeHint) throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: read");
    }

    @Override
    public InputByteStream seek(long position) throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: seek");
    }

    @Override
    public InputByteStream slice() throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: slice");
    }

    @Override
    public InputByteStream slice(long offset, long length) throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: slice");
    }

    @Override
    public InputStream toInputStream() throws IOException
    {
        throw new IOException("Unimplemented method call on CosParseBuf: toInputStream");
    }

}
