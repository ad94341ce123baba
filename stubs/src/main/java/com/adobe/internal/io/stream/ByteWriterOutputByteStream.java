// Part of the stand-in for Adobe's com.adobe.internal.io.stream package (not served by any
// registry): the OutputByteStream that writes into a ByteWriter.
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteWriter;

import java.io.IOException;

final class ByteWriterOutputByteStream implements OutputByteStream
{
    private final StreamManager manager;
    private ByteWriter writer;
    private long position;
    private long length;

    ByteWriterOutputByteStream(StreamManager manager, ByteWriter writer) throws IOException
    {
        this.manager = manager;
        this.writer = writer;
        this.length = writer.length();
    }

    private ByteWriter writer() throws IOException
    {
        if (writer == null)
        {
            throw new IOException("OutputByteStream is closed");
        }
        return writer;
    }

    public OutputByteStream seek(long pos) throws IOException
    {
        writer();
        if (pos < 0)
        {
            throw new IOException("Negative seek position: " + pos);
        }
        position = pos;
        return this;
    }

    public long getPosition() throws IOException
    {
        writer();
        return position;
    }

    public long length() throws IOException
    {
        writer();
        return length;
    }

    public void write(int b) throws IOException
    {
        writer().write(position++, b);
        length = Math.max(length, position);
    }

    public void write(byte[] bytes) throws IOException
    {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int len) throws IOException
    {
        writer().write(position, bytes, offset, len);
        position += len;
        length = Math.max(length, position);
    }

    public void flush() throws IOException
    {
        writer().flush();
    }

    public void close() throws IOException
    {
        if (writer != null)
        {
            writer.flush();
            writer = null;
            manager.unregister(this);
        }
    }

    public InputByteStream closeAndConvert() throws IOException
    {
        ByteWriter w = writer();
        long len = length;
        close();
        return manager.register(new ByteReaderInputByteStream(manager, w, 0, len));
    }

    public SkippingOutputStream toOutputStream() throws IOException
    {
        writer();
        return new SkippingOutputStream()
        {
            public void write(int b) throws IOException
            {
                ByteWriterOutputByteStream.this.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                ByteWriterOutputByteStream.this.write(b, off, len);
            }

            public void flush() throws IOException
            {
                ByteWriterOutputByteStream.this.flush();
            }

            /** Ends this view only; the OutputByteStream stays open. */
            public void close() throws IOException
            {
                ByteWriterOutputByteStream.this.flush();
            }

            public void skip(long count) throws IOException
            {
                ByteWriterOutputByteStream.this.seek(position + count);
            }
        };
    }
}
