/*
 * Writes a stream's bytes to an OutputByteStream. When the stream needs encryption, the bytes pass
 * through an encryption handler; otherwise they are copied unchanged. The first write starts the
 * handler in encrypting mode with the stream's key, and later writes feed it more data. close
 * collects whatever the handler still holds and writes it out. Writing, flushing or closing after
 * close throws.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.EncryptionHandlerState;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream extends OutputStream
{

    /**
     * Update the bytes of the current stream
     * 
     * @throws java.io.IOException
     */
    @Override
    public void write(byte[] buffer) throws java.io.IOException
    {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int b) throws java.io.IOException
    {
        // Each single byte becomes its own one-byte array write, so it goes through the same
        // handler path as an array write.
        byte[] bytebuffer = new byte[1];
        bytebuffer[0] = (byte) b;
        write(bytebuffer);
    }

    /**
     * Update all of the remaining bytes of the current stream
     * 
     * @throws java.io.IOException
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws java.io.IOException
    {
        if (closed)
        {
            throw new java.io.IOException("Cannot write to a closed stream");
        }

        byte[] encBuffer = buffer;
        int writeOffset = offset;
        int writeLength = length;
        try
        {
            if (encrypted)
            {
                // The handler must be initialised once before any update, so the started flag
                // picks init for the first write and update for every later one.
                if (started)
                {
                    encBuffer = handler.update(buffer, offset, length);
                }
                else
                {
                    // mode 1: encrypting
                    encBuffer = handler.init(buffer, offset, length, streamKey, 1);
                }

                // The handler can return null when it has no output yet; an empty array keeps the
                // write below valid.
                if (encBuffer == null)
                {
                    encBuffer = new byte[0];
                }

                // Encrypted output is a fresh array, so the caller's offset and length no longer
                // apply to it.
                writeOffset = 0;
                writeLength = encBuffer.length;

                started = true;
            }

            output.write(encBuffer, writeOffset, writeLength);
        }
        catch (PDFSecurityException e)
        {
            IOException exception = new IOException();
            exception.initCause(e);
            throw exception;
        }

    }

    /**
     * Flush the underlying output stream
     * 
     * @throws java.io.IOException
     */
    @Override
    public void flush() throws java.io.IOException
    {
        if (closed)
        {
            throw new java.io.IOException("Cannot flush closed stream");
        }

        output.flush();
    }

    /**
     * Close the stream
     * 
     * @throws java.io.IOException
     */
    @Override
    public void close() throws java.io.IOException
    {
        if (closed)
        {
            throw new java.io.IOException("Cannot close already closed stream");
        }

        byte[] residue = null;
        if (encrypted)
        {
            try
            {
                // Collects the bytes the handler held back; the underlying output stream itself is
                // not closed here.
                residue = handler.finish();
            }
            catch (PDFSecurityException e)
            {
                IOException exception = new IOException();
                exception.initCause(e);
                throw exception;
            }

            if (residue.length > 0)
            {
                // update with this residue bytes if it is larger than 0
                // set passthrough state
                encrypted = false;

                // Encryption was switched off just before this call, so the residue is written as
                // is rather than fed back into the handler.
                write(residue);
            }
        }

        closed = true;
    }

    /**
     * @throws PDFSecurityException
     * @throws PDFCosParseException
     */
    EncryptingOutputStream(CosStream stream, OutputByteStream outputStream, EncryptionHandlerState sh)
            throws PDFIOException, PDFSecurityException, PDFCosParseException, IOException
    {
        encrypted = stream.needsEncryption();
        handler = sh;
        initialize(stream, outputStream);
    }

    private void initialize(CosStream stream, OutputByteStream outputStream)
            throws IOException, PDFSecurityException, PDFCosParseException, PDFIOException
    {
        if (encrypted)
        {
            // Setting the encryptor
            if (handler == null)
            {
                throw new PDFSecurityConfigurationException("Cannot find Security Handler for a stream");
            }

            // The key is fetched once here, with the flag set to true, and is used only by the
            // first write's init call.
            streamKey = stream.getDocument().getEncryption().getStreamKeyOverride(stream, true);
        }

        // Setting the state attributes
        output = outputStream;
        // started stays false until the first encrypted write, which is why that write calls init.
        started = false;
        closed = false;
    }

    private OutputByteStream output;

    private EncryptionHandlerState handler;

    private byte[] streamKey;

    /** Indicates whether the written data is encrypted */
    private boolean encrypted;

    /** Indicates whether the stream is closed */
    boolean closed;

    /** Indicates whether the stream has been started */
    boolean started;

}
