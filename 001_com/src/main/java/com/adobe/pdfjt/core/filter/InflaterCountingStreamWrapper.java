package com.adobe.pdfjt.core.filter;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.SimpleByteWriterFactory;
import com.adobe.internal.io.stream.IO;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The InflaterCountingStreamWrapper class is a simple wrapper for the
 * inflation classes that exposes data and metrics about its use.
 */
public class InflaterCountingStreamWrapper {

    protected Inflater mInflater;
    protected FilterInputStream mFilterStream;

    /**
     * Constructs a new wrapper with the specified data source.
     *
     * @param source the data on which to perform inflation.
     */
    public InflaterCountingStreamWrapper(final InputStream source)
    throws PDFInvalidParameterException
    {
        // The Inflater is kept so getTotalIn() can read it and close() can end it; an
        // InflaterInputStream given its own Inflater does not end it on close.
        mInflater = new Inflater();
        mFilterStream = new InflaterInputStream(source, mInflater);
    }

    /**
     * For use by subclasses which define their own inflation classes.
     */
    protected InflaterCountingStreamWrapper() { }

    /**
     * Inflates data directly to the supplied OutputStream.  No error
     * reporting--any errors will result in an exception.
     *
     * @param os OutputStream in which to write inflated data.
     */
    public void copyData(final OutputStream os)
    throws IOException
    {
        // Reads to the end of the inflated data; os is flushed but left open.
        IO.copy(mFilterStream, os);
        os.flush();
    }

    /**
     * Inflate data, return contents of stream.
     *
     * @return contents of flate-compressed stream data.
     * @throws IOException if an IO error.
     */
    public InputByteStream getData()
    throws IOException
    {
        final StreamManager streamManager =
            StreamManager.newInstance(new SimpleByteWriterFactory(), null);
        // A growable in-memory buffer starting at size 0, so the whole inflated stream is held in
        // memory.
        final OutputByteStream obs =
            streamManager.getUnregisteredOutputByteStream(
                ByteWriterFactory.Fixed.GROWABLE, 0);

        copyData(obs.toOutputStream());

        return obs.closeAndConvert();
    }

    /**
     * Return the total number of filtered bytes consumed.
     *
     * @return the total number of filtered bytes consumed.
     */
    public int getTotalIn()
    {
        // Counts the compressed bytes read so far, as an int.
        return mInflater.getTotalIn();
    }

    /**
     * Ensure the codec is ended, closes the filter stream wrapper.
     *
     * @throws IOException if any error occurs, such as an invalid stream or
     *                     an incompatible data format.
     */
    public void close()
    throws IOException
    {
        if(mInflater != null) {
            // mInflater is null when a subclass uses its own decoder, so end() is skipped then.
            mInflater.end();
        }
        mFilterStream.close();
    }

}
