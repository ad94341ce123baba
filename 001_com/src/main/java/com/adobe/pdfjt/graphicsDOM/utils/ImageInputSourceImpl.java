/*
 * Supplies image bytes from either a CosStream's decoded stream or a plain InputStream, wrapped in
 * a stream that counts bytes read and skipped. When mark support is requested and available, the
 * wrapper is marked before its first read. A later getImageInputStream call then rewinds it with
 * reset instead of opening the source again, while fewer than 64 MiB have been counted. close
 * shuts the wrapper and the underlying stream and drops the source.
 */
package com.adobe.pdfjt.graphicsDOM.utils;

import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.image.ImageInputSource;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

public class ImageInputSourceImpl <T> implements  ImageInputSource
{

    private   T source = null;
    private   CountingInputStream     countingStream = null;
    private    boolean        markEnabled      = false;

    /**
     * Precondition: source must be a CosStream or InputStream; anything else raises
     * InvalidParameterException, including null, since instanceof is false for null.
     */
    public  ImageInputSourceImpl( final   T    source,
                                  final boolean              markEnabled )
    {

        if( !( source instanceof CosStream ) &&
            !( source instanceof  InputStream) )
        {
            throw new InvalidParameterException("CosStream or InputStream was expected.");}

        this.source                 = source;

        this.markEnabled            = markEnabled;

    }

    public InputStream getImageInputStream ()  throws IOException
    {
        try
        {

            if ( this.countingStream != null )
            {
                // Nothing has been consumed yet, so the existing wrapper already stands at the
                // start of the data.
                if ( this.countingStream.bytesRead == 0L ) return this.countingStream;

                // The limit 64 * 1024 * 1024 = 67,108,864 bytes matches the readlimit passed to
                // mark below; reset does not clear bytesRead, so the count spans all passes since
                // the wrapper was made.
                if ( this.markEnabled && this.countingStream.markSupported () &&
                        this.countingStream.bytesRead < ( 64 * 1024L * 1024L ) )
                {
                    this.countingStream.reset ();

                    return this.countingStream;
                }
            }

            final InputStream   inputStream;

            // For an InputStream source the new wrapper reads on from wherever that stream
            // currently stands; only the CosStream branch asks the source for a decoded stream.
            if ( this.source instanceof  InputStream )
            {
                inputStream  = (InputStream)this.source;
            }

            else
            {
                if ( this.source instanceof CosStream )
                {
                    inputStream = ( (CosStream)this.source ).getStreamDecodedNoCopying ();
                }
                else inputStream = null;
            }

            this.countingStream = new  CountingInputStream ( inputStream );

            // Marking before any read lets a later reset return to byte zero.
            if ( this.markEnabled && this.countingStream.markSupported () ) this.countingStream.mark ( 64 * 1024 * 1024 );

            return this.countingStream;
        }

        catch ( final PDFSecurityException secEx )
        {
            // Each library exception becomes the cause of an IOException, so callers deal with the
            // one checked type the method declares.
            throw new IOException ( secEx );
        }
        catch ( final PDFCosParseException cosEx )
        {
            throw new IOException ( cosEx );
        }
        catch ( final PDFIOException ioEx)
        {
            throw new IOException(ioEx);
        }

    }

    public void
    close ()
            throws IOException
    {
        // Closing the wrapper also closes the delegate, so a caller-supplied InputStream is closed
        // here too.
        if ( this.countingStream != null ) this.countingStream.close ();

        this.source = null;
    }


    /**
     * Counts bytes through read and skip by adding what the delegate reports; available, mark,
     * reset and close pass straight through and leave the count alone.
     */
    private static class CountingInputStream extends InputStream
    {

        private InputStream delegate = null;

        private long bytesRead = 0L;

        private CountingInputStream ( final InputStream in )
        {
            this.delegate = in;
        }

        @Override
        public int
        read ()
                throws IOException
        {
            ++this.bytesRead;

            return this.delegate.read ();
        }

        @Override
        public int
        read ( final byte [] buf )
                throws IOException
        {

            return this.read ( buf, 0, buf.length );
        }

        @Override
        public int
        read ( final byte [] buf, final int off, final int len )
                throws IOException
        {

            final int bytesRead = this.delegate.read ( buf, off, len );

            this.bytesRead += bytesRead;

            return bytesRead;
        }

        @Override
        public long
        skip ( final long n )
                throws IOException
        {

            final long skipped = this.delegate.skip ( n );

            this.bytesRead += skipped;

            return skipped;
        }

        @Override
        public int
        available ()
                throws IOException
        {
            return this.delegate.available ();
        }

        @Override
        public void
        close ()
                throws IOException
        {
            this.delegate.close ();
        }

        @Override
        public synchronized void
        mark ( final int readlimit )
        {
            this.delegate.mark ( readlimit );
        }

        @Override
        public synchronized void
        reset ()
                throws IOException
        {
            this.delegate.reset ();
        }

        @Override
        public boolean
        markSupported ()
        {
            return this.delegate.markSupported ();
        }
    }


}
