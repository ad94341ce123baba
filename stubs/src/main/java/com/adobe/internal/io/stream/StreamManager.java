// Stand-in for com.adobe.internal.io.stream.StreamManager (Adobe's internal I/O library, not served
// by any registry): makes the InputByteStreams and OutputByteStreams of a document, takes their
// ByteWriters from a ByteWriterFactory, and closes the streams it registered when it is closed.
package com.adobe.internal.io.stream;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.ByteWriterFactory.EncryptionStatus;
import com.adobe.internal.io.ByteWriterFactory.Fixed;
import com.adobe.internal.io.ByteWriterFactory.Longevity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class StreamManager
{
    private final ByteWriterFactory factory;
    private ByteReader master;
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private boolean closed;

    private StreamManager(ByteWriterFactory factory, ByteReader master)
    {
        this.factory = factory;
        this.master = master;
    }

    /**
     * @param factory where the ByteWriters for new data come from
     * @param master the reader of the document's own bytes, or null for a new document
     */
    public static StreamManager newInstance(ByteWriterFactory factory, ByteReader master)
    {
        return new StreamManager(factory, master);
    }

    public ByteReader getMasterByteReader()
    {
        return master;
    }

    /** The document's bytes now come from the writer (after a save over it). */
    public void resetMasterByteReader(ByteWriter writer)
    {
        master = writer;
    }

    public InputByteStream getInputByteStream(ByteReader reader) throws IOException
    {
        return register(new ByteReaderInputByteStream(this, reader, 0, -1));
    }

    public InputByteStream getInputByteStream(ByteReader reader, long offset, long length) throws IOException
    {
        return register(new ByteReaderInputByteStream(this, reader, offset, length));
    }

    public InputByteStream getInputByteStream(byte[] bytes) throws IOException
    {
        return getInputByteStream(new ByteArrayByteReader(bytes));
    }

    /** One stream over the given streams one after the other, each from its position 0. */
    public InputByteStream getInputByteStream(InputByteStream[] streams) throws IOException
    {
        return getInputByteStream(new ConcatenatedByteReader(streams));
    }

    public ByteWriter getByteWriter(Fixed fixed, long size) throws IOException
    {
        return factory.getByteWriter(Longevity.LONG, EncryptionStatus.CLEAR, fixed, size);
    }

    public OutputByteStream getOutputByteStream(ByteWriter writer) throws IOException
    {
        return register(new ByteWriterOutputByteStream(this, writer));
    }

    /** A stream the manager does not close on close(); the caller closes it. */
    public OutputByteStream getUnregisteredOutputByteStream(ByteWriter writer) throws IOException
    {
        return new ByteWriterOutputByteStream(this, writer);
    }

    public OutputByteStream getUnregisteredOutputByteStream(Fixed fixed, long size) throws IOException
    {
        return getUnregisteredOutputByteStream(factory.getByteWriter(Longevity.TEMPORARY, EncryptionStatus.CLEAR, fixed, size));
    }

    public OutputByteStream getOutputByteStream(Longevity longevity, EncryptionStatus encryption, Fixed fixed, long size) throws IOException
    {
        return getOutputByteStream(longevity, encryption, fixed, size, true);
    }

    public OutputByteStream getOutputByteStream(Longevity longevity, EncryptionStatus encryption, Fixed fixed, long size, boolean register) throws IOException
    {
        ByteWriter writer = factory.getByteWriter(longevity, encryption, fixed, size);
        return register ? getOutputByteStream(writer) : getUnregisteredOutputByteStream(writer);
    }

    public OutputByteStream getOutputByteStreamClearTemp(Fixed fixed, long size) throws IOException
    {
        return getOutputByteStream(Longevity.TEMPORARY, EncryptionStatus.CLEAR, fixed, size);
    }

    public OutputByteStream getOutputByteStreamClearDocument(Fixed fixed, long size) throws IOException
    {
        return getOutputByteStream(Longevity.LONG, EncryptionStatus.CLEAR, fixed, size);
    }

    public OutputByteStream getOutputByteStreamEncryptedDocument(Fixed fixed, long size) throws IOException
    {
        return getOutputByteStream(Longevity.LONG, EncryptionStatus.ENCRYPTED, fixed, size);
    }

    public OutputByteStream getOutputByteStreamDecryptedDocument(Fixed fixed, long size) throws IOException
    {
        return getOutputByteStream(Longevity.LONG, EncryptionStatus.DECRYPTED, fixed, size);
    }

    /** Closes every stream still open that this manager registered. */
    public void close() throws IOException
    {
        close(true);
    }

    /**
     * @param closeStreams whether the registered streams still open are closed; the master
     *        ByteReader belongs to the caller and is never closed here
     */
    public void close(boolean closeStreams) throws IOException
    {
        List<Object> open;
        synchronized (registered)
        {
            open = new ArrayList<Object>(registered);
            registered.clear();
            closed = true;
        }
        if (!closeStreams)
        {
            return;
        }
        IOException failure = null;
        for (Object s : open)
        {
            try
            {
                if (s instanceof InputByteStream)
                {
                    ((InputByteStream) s).close();
                }
                else
                {
                    ((OutputByteStream) s).close();
                }
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        if (failure != null)
        {
            throw failure;
        }
    }

    <T> T register(T stream)
    {
        synchronized (registered)
        {
            if (!closed)
            {
                registered.add(stream);
            }
        }
        return stream;
    }

    void unregister(Object stream)
    {
        synchronized (registered)
        {
            registered.remove(stream);
        }
    }

    /** Reads several InputByteStreams as one. */
    private static final class ConcatenatedByteReader implements ByteReader
    {
        private final InputByteStream[] parts;
        private final long[] starts;
        private final long total;

        ConcatenatedByteReader(InputByteStream[] parts) throws IOException
        {
            this.parts = parts;
            this.starts = new long[parts.length];
            long t = 0;
            for (int i = 0; i < parts.length; i++)
            {
                starts[i] = t;
                t += parts[i].length();
            }
            total = t;
        }

        private int part(long position)
        {
            int i = parts.length - 1;
            while (i > 0 && starts[i] > position)
            {
                i--;
            }
            return i;
        }

        public int read(long position) throws IOException
        {
            if (position < 0 || position >= total)
            {
                return EOF;
            }
            int i = part(position);
            return parts[i].seek(position - starts[i]).read();
        }

        public int read(long position, byte[] b, int offset, int length) throws IOException
        {
            if (position < 0 || position >= total)
            {
                return EOF;
            }
            int i = part(position);
            long inPart = position - starts[i];
            while (inPart >= parts[i].length())
            {
                i++;
                inPart = 0;
            }
            int want = (int) Math.min(length, parts[i].length() - inPart);
            return parts[i].seek(inPart).read(b, offset, want);
        }

        public long length()
        {
            return total;
        }

        public void close() throws IOException
        {
            for (InputByteStream p : parts)
            {
                p.close();
            }
        }
    }
}
