package com.adobe.pdfjt.core.filter;

import java.io.InputStream;

/**
 * RunLength (byte-oriented) decoding stream.
 */
public class RunLengthInputStream
    extends DecodeInputStream
{
    /**
     * Constructs RunLength decoder stream with extended buffer sizes and
     * parameters.
     *
     * @param source the data on which to perform run length decoding.
     * @param inputBufferSize the internal input buffer size.
     * @param outputBufferSize the internal output buffer size.
     * @param rlParams the pertinent input stream parameters.
     */
    public RunLengthInputStream(
        final InputStream source,
        final int inputBufferSize,
        final int outputBufferSize,
        final FilterParams rlParams)
    {
        super(source, inputBufferSize, outputBufferSize, 128,
            rlParams);
    }

    /**
     * Constructs RunLength decoder stream.
     *
     * @param source the data on which to perform run length decoding.
     * @param rlParams the pertinent input stream parameters.
     */
    public RunLengthInputStream(
        final InputStream source, final FilterParams rlParams)
    {
        super(source, 128, rlParams);
    }

    /**
     * Constructs RunLength decoder stream.
     *
     * @param source the data on which to perform run length decoding.
     */
    public RunLengthInputStream(final InputStream source)
    {
        this(source, null);
    }

    /**
     * Fill the output buffer with data from the input buffer using the
     * RunLength algorithm.  A missing EOF marker or a truncated run is
     * recorded as a RunLengthFilterException in pendingException.
     */
    public void fill()
    {
        int b;
        int count;
        int bb;
        // Each code yields at most 128 bytes, so decoding pauses while fewer than 128 slots
        // remain; it also stops at end of data or at the first error.
        while(outCount <= outBuf.length - 128 &&
            !pendingEOF && pendingException == null) {
            // If no data in buffer then fill or raise exception
            if(inCount <= inPos) {
                // fillInputBuffer() returning false means the source ended without the 128 marker.
                if(!fillInputBuffer()) {
                    pendingException =
                        new RunLengthFilterException("RunLength missing EOF");
                    return;
                }
            }

            // Get a byte and deal with it appropriately
            b = inBuf[inPos++] & 0xff;
            // 128 marks end of data; no further input is read after it.
            if(b == 128) {
                pendingEOF = true;
            }
            else if(b <= 128) {
                // Values 0..127 copy the next b + 1 bytes; count-- >= 0 runs b + 1 times, e.g. 0
                // copies one byte.
                count = b;
                while(count-- >= 0) {
                    if(inCount <= inPos) {
                        // Bytes copied before the truncation stay in outBuf.
                        if(!fillInputBuffer()) {
                            pendingException = new RunLengthFilterException(
                                "RunLength no run char");
                            return;
                        }
                    }
                    bb = inBuf[inPos++] & 0xff;
                    outBuf[outCount++] = (byte)bb;
                }
            }
            else {
                // Values 129..255 repeat the next byte 257 - b times, e.g. 255 gives 2 copies, 129
                // gives 128.
                count = 256 - b;
                if(inCount <= inPos) {
                    if(!fillInputBuffer()) {
                        pendingException = new RunLengthFilterException(
                            "RunLength no repeat char");
                        return;
                    }
                }
                bb = inBuf[inPos++] & 0xff;
                while(count-- >= 0) {
                    outBuf[outCount++] = (byte)bb;
                }
            }
        }
    }
}
