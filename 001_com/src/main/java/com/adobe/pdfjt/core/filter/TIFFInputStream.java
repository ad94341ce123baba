/*
 * Reads bytes from the wrapped stream and passes each byte, or each 16-bit sample, through a
 * PredictorFilter that reverses the prediction. The filter is given this object and takes any
 * extra bytes it needs through readNextByte, while read() feeds it the data. In 16-bit TIFF mode
 * each result is split into two bytes, and the low byte waits in pendingLow for the next call.
 * Once the end is seen, eof makes every later read return -1.
 */
package com.adobe.pdfjt.core.filter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes a predictor (the Predictor entry of the parameters: 2 for TIFF, 10 to 15 for PNG) on the
 * data read from the stream it wraps, using Columns, Colors (Components) and BitsPerComponent.
 * With 16 bits per component and the TIFF predictor, samples are read and given out as two bytes,
 * high byte first.
 */
public class TIFFInputStream extends FilterInputStream
{
    private final PredictorFilter predictor;
    private final boolean sampleMode;
    /** The low byte of a 16-bit sample, waiting to be read; -1 when none. */
    private int pendingLow = -1;
    private boolean eof;

    public TIFFInputStream(InputStream source, FilterParams params)
    {
        super(source);
        this.predictor = new PredictorFilter(this, params);
        // Sample mode needs both 16 bits and Predictor 2. A PNG predictor with 16 bits still works
        // byte by byte.
        this.sampleMode = predictor.getBitsPerComponent() == 16
            && LZWInputStream.intParam(params, FilterParams.Predictor_K, 1) == 2;
    }

    /**
     * The next byte of the wrapped stream as it is (the predictor reads the PNG row tags with it).
     */
    int readNextByte() throws IOException
    {
        return in.read();
    }

    @Override
    public int read() throws IOException
    {
        // The low half of the previous sample is returned before any new input is read.
        if (pendingLow >= 0)
        {
            int b = pendingLow;
            pendingLow = -1;
            return b;
        }
        if (eof)
        {
            return -1;
        }
        if (sampleMode)
        {
            int hi = in.read();
            // lo is read only when hi exists. If either is missing the stream ends, so a single
            // leftover last byte is not returned.
            int lo = hi < 0 ? -1 : in.read();
            if (lo < 0)
            {
                eof = true;
                return -1;
            }
            // Example: hi 0x12 and lo 0x34 go in as 0x1234. A result of 0x1357 comes out as 0x13
            // now and 0x57 on the next call.
            int sample = predictor.filterByte((short) ((hi << 8) | lo));
            pendingLow = sample & 0xff;
            return (sample >> 8) & 0xff;
        }
        // A negative result from the predictor is taken as the end and remembered in eof.
        int b = predictor.filterByte(in.read());
        if (b < 0)
        {
            eof = true;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        int n = 0;
        // Single reads keep the predictor seeing every byte in order. The method returns -1 only
        // when no byte was read: len 4 with 2 bytes left gives 2, and the next call gives -1.
        while (n < len)
        {
            int c = read();
            if (c < 0)
            {
                break;
            }
            b[off + n++] = (byte) c;
        }
        return n == 0 ? -1 : n;
    }

    @Override
    public long skip(long n) throws IOException
    {
        long s = 0;
        // Skipped bytes are still read through the predictor and then dropped, since each output
        // depends on what came before.
        while (s < n && read() >= 0)
        {
            s++;
        }
        return s;
    }

    @Override
    public int available()
    {
        // Counts only the byte held in pendingLow, never input that has not yet passed through the
        // predictor.
        return pendingLow >= 0 ? 1 : 0;
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }
}
