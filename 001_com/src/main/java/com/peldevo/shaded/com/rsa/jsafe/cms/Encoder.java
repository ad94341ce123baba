package com.peldevo.shaded.com.rsa.jsafe.cms;

import com.peldevo.shaded.com.rsa.cryptoj.core.AlgorithmId;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Writer;
import com.peldevo.shaded.com.rsa.cryptoj.core.CmsSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for content encoders. Subclasses choose how content is wrapped in openContentStream. This
 * class keeps the raw output stream and one writer over it, both built at construction.
 */
public abstract class Encoder
{

    /** Writer wrapping the output stream. */
    protected final Asn1Writer cipherOutputStream;
    protected final OutputStream secondaryOutputStream;

    protected final FipsContext context;

    /** Original stream passed to the encoder (not a clone). */
    protected final OutputStream outputStream;

    /**
     * Create an encoder
     * 
     * @param outputStream
     *            The stream where the encoded data will be written.
     * @throws IllegalArgumentException
     *             if the output stream is null
     */
    protected Encoder(OutputStream outputStream, OutputStream secondaryOutputStream, FipsContext context)
    {
        // Checked before any field is set, so no writer is ever built over a null stream.
        requireOutputStream(outputStream);
        this.outputStream = outputStream;
        // The writer wraps the same stream kept in outputStream, so both fields write to one
        // destination.
        this.cipherOutputStream = new Asn1Writer(outputStream);

        // The secondary stream and the context are not checked and may be null.
        this.secondaryOutputStream = secondaryOutputStream;
        this.context = context;
    }

    /**
     * Make sure the parameter is not <code>null</code>.
     * 
     * @param ostream
     *            Output stream to check.
     */
    private void requireOutputStream(OutputStream ostream)
    {
        if (ostream == null)
        {
            throw new IllegalArgumentException("Output stream cannot be null.");
        }
    }

    /**
     * Returns the type of content that this encoder produces.
     * 
     * @return Type of content being encoded.
     */
    public abstract ContentType getType();

    /**
     * Return an output stream to which the content will be written and then encoded.
     * 
     * @param objectAlg
     *            The type of content.
     * 
     * @return OutputStream to which content data is to be written.
     * @throws IOException
     *             if the content stream cannot be opened
     */
    public OutputStream getContentOutputStream(ContentType objectAlg) throws IOException
    {
        // The content type's identifier is wrapped before the subclass opens the stream. A null
        // objectAlg throws NullPointerException here.
        return openContentStream(new AlgorithmId(objectAlg.getIdentifier()));
    }

    /**
     * Copies the content of the given decoder to the stream returned by getContentOutputStream. Both streams are closed
     * afterwards; errors on closing are ignored.
     * 
     * @param objectData
     *            A Decoder containing the data to be copied.
     * @throws IOException
     */
    public void copyContent(Decoder objectData) throws IOException
    {
        // Both start null so the finally block closes only streams that were actually obtained. If
        // getContentOutputStream throws, no input stream is opened.
        OutputStream out = null;
        InputStream in = null;

        try
        {
            out = getContentOutputStream(objectData.getContentType());
            in = objectData.getContentInputStream();
            CmsSupport.copy(in, out);
        }
        finally
        {
            // The output is closed before the input. Close errors on either are dropped, so only
            // exceptions from opening or copying reach the caller.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
            }

            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Open the output stream used to encode the content.
     * 
     * @param algo
     *            Identifier for this content type.
     * @throws IOException
     *             If the stream cannot be opened.
     * @return Open stream where content is to be written.
     */
    protected abstract OutputStream openContentStream(AlgorithmId algo) throws IOException;

}
