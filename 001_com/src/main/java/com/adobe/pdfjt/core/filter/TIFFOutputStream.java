/*
 * Takes the bytes written, singly or paired into 16-bit samples, and hands them to a
 * PredictorFilter that writes the predicted data straight to the wrapped stream. In 16-bit TIFF
 * mode the high byte waits in pendingHigh until its low byte comes. finish() ends the data without
 * closing the target, as LZWOutputStream needs. close() calls finish() and then closes the target.
 */
package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Applies a predictor (the Predictor entry of the parameters: 2 for TIFF, 10 to 15 for PNG) to the
 * data written, before it goes to the wrapped stream; Columns, Colors (Components) and
 * BitsPerComponent describe the rows. With 16 bits per component and the TIFF predictor, the bytes
 * written are taken in pairs as samples, high byte first.
 */
public class TIFFOutputStream extends FilterOutputStream
{
    private final PredictorFilter predictor;
    private final boolean sampleMode;
    /** The high byte of a 16-bit sample, waiting for its low byte; -1 when none. */
    private int pendingHigh = -1;
    private boolean finished;

    public TIFFOutputStream(OutputStream out, FilterParams params)
    {
        super(out);
        // The filter gets out itself, not this object, so predicted bytes never pass back through
        // write().
        this.predictor = new PredictorFilter(out, params);
        this.sampleMode = predictor.getBitsPerComponent() == 16
            && LZWInputStream.intParam(params, FilterParams.Predictor_K, 1) == 2;
    }

    @Override
    public void write(int b) throws IOException
    {
        // The mask turns -1 and 255 into the same byte, so any int gives a value in 0..255.
        b &= 0xff;
        if (!sampleMode)
        {
            predictor.write(b);
        }
        else if (pendingHigh < 0)
        {
            pendingHigh = b;
        }
        else
        {
            // Example: writing 0x12 and then 0x34 sends the sample 0x1234 to the filter.
            predictor.write((short) ((pendingHigh << 8) | b));
            pendingHigh = -1;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        for (int i = 0; i < len; i++)
        {
            // write(int) receives the sign-extended byte, and its mask restores the 0..255 value.
            write(b[off + i]);
        }
    }

    /**
     * Ends the predicted data without closing the wrapped stream. A half sample left over is
     * written as it is.
     */
    void finish() throws IOException
    {
        if (!finished)
        {
            // Set first, so that close() after finish() cannot write the half sample a second
            // time.
            finished = true;
            if (pendingHigh >= 0)
            {
                out.write(pendingHigh);
                pendingHigh = -1;
            }
            out.flush();
        }
    }

    @Override
    public void close() throws IOException
    {
        finish();
        out.close();
    }
}
