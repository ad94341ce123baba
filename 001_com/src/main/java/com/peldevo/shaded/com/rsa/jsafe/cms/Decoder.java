package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmId;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1InputStream;
import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ContentStream;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for all Decoders. Each Decoder interprets a sequence of bytes in BER or DER format for the data represented by the
 * decoder.
 */
public abstract class Decoder {

    protected final InputStream inputStream;

    protected final Asn1InputStream berReader; 

    protected final InputStream detachedContentStream;

    protected final FipsContext cryptoContext;

    protected AlgorithmId contentTypeOid;

    /**
     * Null when the object has no content. getContentInputStream returns it unchanged.
     */
    protected ContentStream contentDataStream;

    protected static final String INVALID_ENCODING_MESSAGE =
        "Could not decode data, invalid encoding encountered.";

    /**
     * Constructs a new Decoder that reads encoded data from inputStream.
     * 
     * @param inputStream provides the encoded data to be processed. Must be non-null.
     * @param detachedContentStream provides the external data that was encoded. Can be null, in which case the data
     * stream must be internal to the object being read.
     * @param cryptoContext the crypto context used by the decoder.
     * @throws IllegalArgumentException inputStream is null.
     * @throws IOException thrown when there is a problem loading the encoded data.
     */
    protected Decoder(final InputStream inputStream, final InputStream detachedContentStream,
        final FipsContext cryptoContext) throws IOException {

        // Checked before Asn1InputStream.wrap, so a null stream gives IllegalArgumentException
        // rather than a failure inside the reader.
        requireStream(inputStream);
        this.inputStream = inputStream;
        this.berReader = Asn1InputStream.wrap(inputStream);
        this.detachedContentStream = detachedContentStream;
        this.cryptoContext = cryptoContext;

        // Fail early on an empty BER source.
        if (!berReader.hasData()) {
            // EOFException is an IOException, so callers see empty input through the declared
            // IOException.
            throw new EOFException("EOF on BER data source.");
        }
    }

    private void requireStream(final InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("InputStream cannot be null.");
        }
    }

    /**
     * Retrieves the content type represented by this decoder.
     * 
     * @return the content type represented by this decoder.
     */
    public abstract ContentType getType();

    /**
     * Retrieves the content type of the encapsulated content.
     * 
     * @return the content type identified by the content OID.
     */
    public final ContentType getContentType() {
        // contentTypeOid is not set in this class. Subclasses must assign it during parsing before
        // this is called.
        return ContentType.getContentType(contentTypeOid.toString());
    }
    
    /**
     * Retrieves the data content within the encoded object as a stream.
     * 
     * @return the stream of the encoded content, or null if there is none.
     */
    public InputStream getContentInputStream() throws IOException {

        return contentDataStream;
    }

    /**
     * Streams detached data into this decoder for processing. This method can only be used if the data is detached.
     * 
     * @throws IOException there is no content stream, the data is not detached, or reading the content failed.
     */
    public void streamContent() throws IOException {

        InputStream content = getContentInputStream();
        if (content == null) {
            // This runs before the detached check, so a missing content stream is reported even
            // when data is detached.
            throw new IOException("Error streaming data content.");
        }

        try {
            if (detachedContentStream == null) {
                // The content stream is still closed by the finally block when this throws.
                throw new IOException("This method can only be used if the data is detached.");
            }
            
            // The bytes are discarded. Reading to end of stream is what feeds the detached data
            // through the decoder.
            byte[] data = new byte[1000];
            while (content.read(data) != -1) {
                // Just pull it in.
            }
        } finally {
            try {
                content.close();
            } catch (IOException e) {
                // Ignore errors while closing the stream.
            }
        }
    }

    
    /**
     * Retrieves a new decoder that uses the content in this Decoder as its data source.
     * 
     * @return a new Decoder decoding nested data.
     * @throws IOException An error occurs during creating the decoder.
     */
    public final Decoder getContentDecoder() throws IOException {

        InputStream content = null;
        try {
            content = getContentInputStream();

            // On success the content stream stays open and belongs to the returned decoder. It is
            // closed here only when creation fails.
            return CmsSupport.createContentDecoder(content, getContentType(), detachedContentStream, cryptoContext);
        } catch (IOException e) {

            // Close the content stream before rethrowing.
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e1) {
                    // Closing the stream cannot be done. Ignore this exception.
                }
            }

            throw e;
        }
    }

    
    /**
     * Reads the entire content and returns it as an array of bytes.
     * 
     * @return an array of bytes containing the content.
     * @throws IOException an unexpected error occurred.
     */
    public final byte[] getContentBytes() throws IOException {

        InputStream content = null;
        try {
            content = getContentInputStream();

            // Unlike getContentDecoder, this method always closes the stream afterwards, whether
            // or not reading succeeded.
            return CmsSupport.readContentBytes(content);
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    // Ignore any problems closing the stream.
                }
            }
        }
    }

    protected String missingComponentMessage(final String componentName) {

        return "Unable to decode the next data value. Expected component " 
            + componentName + " as the next value.";
    }

    protected void ensureContentStreamClosed() throws CMSException {

        // Only a present content stream that is no longer open passes.
        if (contentDataStream != null && !contentDataStream.isOpen()) {
            return;
        }

        throw new CMSException("The content stream has not been closed.");
    }
}
