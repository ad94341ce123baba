/*
 * Decodes LZW data from the source into the output buffer of the base decode stream, refilled on
 * each fill() call. Without a predictor, an LZWCodec built on this object decodes straight into
 * outBuf, and the package-private read helpers serve raw encoded bytes from the input buffer,
 * refilling it as needed. With a predictor, the object builds a second LZWInputStream that has no
 * predictor, wraps it in a TIFFInputStream and copies that stream's output. In that case the outer
 * object's own codec and input buffer stay unused.
 */
package com.adobe.pdfjt.core.filter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes LZW (LZWDecode) data. The parameter EarlyChange (Integer, default 1) tells when the code
 * width grows; a Predictor other than 1 is undone after the LZW decoding, with Columns, Colors
 * (Components) and BitsPerComponent as given.
 */
public class LZWInputStream extends DecodeInputStream
{
    /**
     * Null when a predictor is given. Decoding then goes only through predicted.
     */
    private LZWCodec codec;
    /** With a predictor: the predictor stream over an LZW stream without one. */
    private TIFFInputStream predicted;
    /**
     * The LZW-only stream under predicted. In that case it alone reads source, so getInPos asks it
     * for the position.
     */
    private LZWInputStream inner;

    public LZWInputStream(InputStream source, FilterParams params)
    {
        super(source, 0, params);
        // A Predictor that is missing or is not an Integer counts as 1, which means no predictor.
        int predictor = intParam(params, FilterParams.Predictor_K, 1);
        if (predictor != 1)
        {
            // The clone drops only Predictor, so the inner stream still sees EarlyChange and
            // decodes plain LZW. The full params, with Columns and the rest, still reach the
            // TIFFInputStream.
            FilterParams lzwOnly = (FilterParams) params.clone();
            lzwOnly.remove(FilterParams.Predictor_K);
            inner = new LZWInputStream(source, lzwOnly);
            predicted = new TIFFInputStream(inner, params);
        }
        else
        {
            codec = new LZWCodec(this);
            // EarlyChange is 1 when it is missing or is not an Integer.
            codec.setEarlyChange(intParam(params, FilterParams.EarlyChange_K, 1));
        }
    }

    public LZWInputStream(InputStream source)
    {
        this(source, null);
    }

    /**
     * A null params, a missing key and a value of any other type all give dflt. For example, a
     * Predictor stored as a Double gives 1.
     */
    static int intParam(FilterParams params, String key, int dflt)
    {
        if (params != null && params.get(key) instanceof Integer)
        {
            return ((Integer) params.get(key)).intValue();
        }
        return dflt;
    }

    @Override
    public void fill()
    {
        if (predicted != null)
        {
            try
            {
                // read returns -1 only at the end, which is recorded as pendingEOF. An IOException
                // is stored in pendingException rather than thrown, because fill declares none.
                int n = predicted.read(outBuf, outCount, outBuf.length - outCount);
                if (n < 0)
                {
                    pendingEOF = true;
                }
                else
                {
                    outCount += n;
                }
            }
            catch (IOException e)
            {
                pendingException = e;
            }
            return;
        }
        int n = codec.decode(outBuf, outCount, outBuf.length - outCount);
        outCount += n;
        // A zero count is taken as the end only when no exception was recorded, so a recorded
        // failure is reported instead of a silent end.
        if (n == 0 && pendingException == null)
        {
            pendingEOF = true;
        }
    }

    @Override
    public long getInPos()
    {
        // With a predictor, only inner consumes encoded bytes, so the outer object's own input
        // position would stay at its start.
        return inner != null ? inner.getInPos() : super.getInPos();
    }

    /**
     * The next three encoded bytes as one number (first byte highest), or -1 when fewer than three
     * are left; then nothing is consumed.
     */
    int readThreeBytes()
    {
        // If fewer than three bytes remain even after refilling, inPos is not moved.
        if (!ensureInput(3))
        {
            return -1;
        }
        // The masks stop sign extension: bytes 0x01 0x80 0x02 give 0x018002 rather than a negative
        // value.
        int v = ((inBuf[inPos] & 0xff) << 16) | ((inBuf[inPos + 1] & 0xff) << 8) | (inBuf[inPos + 2] & 0xff);
        inPos += 3;
        return v;
    }

    /**
     * As readThreeBytes, for two bytes.
     */
    int readTwoBytes()
    {
        if (!ensureInput(2))
        {
            return -1;
        }
        int v = ((inBuf[inPos] & 0xff) << 8) | (inBuf[inPos + 1] & 0xff);
        inPos += 2;
        return v;
    }

    /**
     * The next encoded byte, or -1 at the end of the data.
     */
    int readOneByte()
    {
        if (!ensureInput(1))
        {
            return -1;
        }
        return inBuf[inPos++] & 0xff;
    }

    private boolean ensureInput(int count)
    {
        // Loops because one fillInputBuffer call may add fewer bytes than are needed. Returns
        // false when the source ends first.
        while (inCount - inPos < count)
        {
            if (!fillInputBuffer())
            {
                return false;
            }
        }
        return true;
    }
}
