package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;
import java.io.InputStream;

/**
 * Filter that preprocess an InputStream with an EncryptionHandler returned from
 * a security handler.
 */
class CosDecryptingInputStream extends java.io.InputStream
{

    /**
     * Read data from the stream
     * 
     * @throws java.io.IOException
     */
    @Override
    public int read() throws java.io.IOException
    {
        // Single-byte reads go through the array path, so they share the decryption state.
        if (read(singleByte) != 1)
        {
            // EOF signalled as standard. A bit of a malformed stream here
            return -1;
        }

        return singleByte[0] & 0xff;
    }

    /**
     * Read data into a byte array from the stream
     * 
     * @param b
     *            the buffer to read into
     * @return the amount of data read
     * @throws java.io.IOException
     */
    @Override
    public int read(byte[] b) throws java.io.IOException
    {

        return read(b, 0, b.length);
    }

    /**
     * Read data into a byte array from the stream
     * 
     * @param b
     *            the buffer to read into
     * @param off
     * @param len
     * @return the amount of data read
     * @throws java.io.IOException
     */
    @Override
    public int read(byte b[], int off, int len) throws java.io.IOException
    {
        if (closed)
        {
            throw new java.io.IOException("Cannot read from a closed stream");
        }

        int n = 0;

        // Passthrough filtering
        if (!encrypted)
        {
            // Unencrypted streams read directly from source, with no buffering here.
            return source.read(b, off, len);
        }

        // If we need to decrypt
        if (!fillBuffer())
        {
            return -1;
        }

        // Skip chunks that produced no bytes while more input remains.
        while (decrypted == null || pos >= decrypted.length)
        {
            bufferFilled = false;
            if (!fillBuffer())
            {
                return -1;
            }
        }

        // Copies only from the current decrypted chunk; pos advances by the count copied.
        n = ByteOps.copy(decrypted, pos, b, off, len);

        pos += n;

        // We have now read the buffer;
        if (pos >= decrypted.length)
        {
            // Once the chunk is used up, the next read pulls and decrypts another chunk from
            // source.
            bufferFilled = false;
        }

        return n;
    }

    /**
     * @throws PDFSecurityException
     * @throws PDFCosParseException
     */
    CosDecryptingInputStream(CosStream stream, InputStream inputStream, EncryptionHandlerState sh)
            throws PDFIOException, PDFSecurityException, PDFCosParseException, IOException
    {
        // needsDecryption alone decides this; a handler is required only when it is true.
        encrypted = stream.needsDecryption(null);
        handler = sh;
        initialize(stream, inputStream);
    }

    private void initialize(CosStream stream, InputStream is) throws PDFIOException, IOException, PDFSecurityException, PDFCosParseException
    {
        // input stream for the next level filter to use
        source = is;

        // Setting the filter
        int n = encrypted ? source.read(readBuffer) : 0;

        // The first chunk, up to 65536 bytes, is read at construction and passed to init in mode 2
        // with the stream key. Later chunks go to update.
        if (encrypted)
        {
            // Setting the encryptor
            if (handler == null)
            {
                throw new PDFSecurityConfigurationException("Cannot find Security Handler for a stream");
            }

            // mode 2: decrypting
            decrypted = handler.init(readBuffer, 0, n, stream.getDocument().getEncryption().getStreamKeyOverride(stream, false),
                    2);

            // A null from init becomes an empty chunk, so reads move on to the next chunk instead
            // of failing.
            if (decrypted == null)
            {
                decrypted = new byte[0];
            }
        }

        // Setting the state attributes
        pos = 0;
        bufferFilled = true;
        finished = false;

        closed = false;
    }

    private boolean fillBuffer() throws java.io.IOException
    {
        // After finish has run, no more chunks are produced.
        if (finished)
            return decrypted != null && pos < decrypted.length;

        if (!bufferFilled)
        {
            try
            {
                int n = source.read(readBuffer);

                // At end of input, retrieve the remaining bytes from the
                // handler
                if (n < 0)
                {
                    // At end of input, finish supplies the final bytes, and finished stops further
                    // reads from source.
                    decrypted = handler.finish();
                    finished = true;
                }
                else
                {
                    decrypted = handler.update(readBuffer, 0, n);
                }
            }
            catch (PDFSecurityException e)
            {
                // Security failures become IOException, with the original kept as the cause.
                IOException exception = new IOException();
                exception.initCause(e);
                throw exception;
            }

            pos = 0;
            bufferFilled = true;
        }
        return true;
    }

    /**
     * Closes the stream
     * 
     * @throws java.io.IOException
     */
    @Override
    public void close() throws java.io.IOException
    {
        if (source != null)
        {
            source.close();
        }

        // closed is set even when source is null; after that, read throws.
        closed = true;
    }

    /**
     * Returns the number of bytes available for reading.
     * 
     * @return the largest number of bytes that can be read without blocking in
     *         this implementation
     * @throws java.io.IOException
     */
    @Override
    public int available() throws java.io.IOException
    {
        if (finished || closed)
        {
            return 0;
        }
        else if (!encrypted)
        {
            return source.available();
        }
        else
        {
            // Bytes left in the chunk less one, with a floor of 1. A chunk of length 100 at pos 40
            // gives 59; at pos 99 it gives 1.
            int n = this.decrypted.length - this.pos - 1;
            return n <= 0 ? 1 : n;

        }
    }

    private java.io.InputStream source;

    private EncryptionHandlerState handler;

    /**
     * Size of each chunk read from source before decryption.
     */
    private byte readBuffer[] = new byte[65536];

    private byte[] singleByte = new byte[1];

    private byte[] decrypted;

    /** The current read position in the decrypted buffer. */
    private int pos;

    /** Indicates whether the stream data must be decrypted */
    private boolean encrypted;

    /**
     * Indicates if the buffer has been "decrypted" and is ready to spill its
     * guts
     */
    private boolean bufferFilled;

    /** Indicates whether the handler has finished */
    private boolean finished;

    /** Indicates whether the stream is closed */
    private boolean closed;
}
