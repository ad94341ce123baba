package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RunLengthOutputStream
    extends FilterOutputStream
{
    private int runLength;
    private boolean inRun;
    private byte runByte;
    private byte[] buffer;
    private long totalOut;

    /**
     * Runlength filter; filters the supplied output stream such that all
     * content written to the filter stream is run-length encoded. Calling the
     * {@link #close} method terminates the filter stream.
     *
     * @param os the output stream to be filtered.
     */
    public RunLengthOutputStream(final OutputStream os)
    {
        super(os);

        initState();
    }

    private void initState()
    {
        // -1 means nothing is buffered; otherwise runLength is the index of the last buffered
        // literal, or the run's copies minus one while inRun.
        runLength = -1;
        buffer = new byte[128];
        totalOut = 0;
    }

    private void startRun(int b)
    {
        // This clears inRun, so callers that want a repeat run must set inRun after calling it.
        inRun = false;
        runLength = 0;
        runByte = (byte)b;
        buffer[runLength] = (byte)b;
    }

    private void writeRun(int b) throws IOException
    {
        // Header b, then b + 1 literal bytes; a negative b writes nothing, e.g. for an empty
        // stream at close.
        if(b >= 0) {
            out.write(b);
            for(int i = 0; i <= b; i++) {
                out.write(buffer[i] & 0xff);
            }
            totalOut += b + 2;
        }
    }

    public void write(final int b) throws IOException
    {
        /* start a new run if not already in one */
        if(runLength < 0) {
            startRun(b);
        }
        /* in the run bit section */
        else if(inRun) {
            if(((byte)b != runByte) || (runLength == 127)) {
                /* close the previous run and start a new one */
                out.write(256 - runLength);
                out.write(runByte & 0xFF);
                totalOut += 2;
                startRun(b);
            }
            else {
                runLength++;
            }
        }
        /* in the non-run bit section */
        else {
            // On a third equal byte, flush the literals before the pair and turn the three into a
            // repeat run.
            if((runLength > 0) &&
               ((byte)b == buffer[runLength]) &&
               ((byte)b == buffer[runLength-1])) {
                writeRun(runLength - 2);
                startRun(b);
                inRun = true;
                runLength = 2;
            }
            else if(runLength == 127 &&
                    ((byte)b == buffer[runLength])) {
                writeRun(runLength - 1);
                startRun(b);
                inRun = true;
                runLength = 1;
            }
            else if(runLength == 127) {
                writeRun(runLength);
                startRun(b);
            }
            else {
                runLength++;
                buffer[runLength] = (byte)b;
            }
        }
    }


    public void write(final byte[] b, int off, int len) throws IOException
    {
        int count = b.length - off;
        if(count > len) {
            count = len;
        }
        while(count-- > 0) {
            write(b[off++] & 0xff);
        }
    }


    public void write(final byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }


    public void close() throws IOException
    {
        if (inRun) {
            out.write(256 - runLength);
            out.write(runByte);
            totalOut += 2;
        } else {
            writeRun(runLength);
        }
        out.write(128);
        totalOut += 1;

        super.close();
    }

    public long getTotalOut()
    {
        return totalOut;
    }
}
