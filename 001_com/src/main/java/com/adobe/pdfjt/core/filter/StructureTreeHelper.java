/*
 * Gathers byte values in a 4096-byte buffer and feeds them to a java.util.zip.Deflater one block
 * at a time, writing each piece of compressed output to the target and adding it to totalOut. init
 * must run before any write, because it creates the deflater. A write of -2 pushes the rest of the
 * buffer, finishes the deflater and ends it. Any other negative value only flushes the target.
 */
package com.adobe.pdfjt.core.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * The deflater of FlateOutputStream: compresses the bytes written to it into zlib format (RFC
 * 1950) on the given stream. write takes a byte value 0..255, or -2 to finish the compressed data
 * and -1 to flush what was produced.
 *
 * The window size and memory level of the parameters are accepted but java.util.zip.Deflater
 * always uses a 32K window; the strategy values 0 (default), 1 (filtered) and 2 (Huffman only)
 * are used, any other value is taken as 0.
 */
class StructureTreeHelper
{
    private static final int BUFFER_SIZE = 4096;

    private final OutputStream out;
    private Deflater deflater;
    private final byte[] input = new byte[BUFFER_SIZE];
    private int inputCount;
    private final byte[] output = new byte[BUFFER_SIZE];
    private long totalOut;

    StructureTreeHelper(OutputStream out)
    {
        this.out = out;
    }

    /**
     * @param level compression level 0..9, or -1 for the default
     * @param windowBits accepted, not used
     * @param memoryLevel accepted, not used
     * @param strategy 0 default, 1 filtered, 2 Huffman only
     */
    void init(int level, int windowBits, int memoryLevel, int strategy)
    {
        // Levels outside -1..9 fall back to the default: 12, for example, gives
        // DEFAULT_COMPRESSION instead of an exception from Deflater.
        deflater = new Deflater(level < -1 || level > 9 ? Deflater.DEFAULT_COMPRESSION : level);
        switch (strategy)
        {
            case 1:
                deflater.setStrategy(Deflater.FILTERED);
                break;
            case 2:
                deflater.setStrategy(Deflater.HUFFMAN_ONLY);
                break;
            default:
                deflater.setStrategy(Deflater.DEFAULT_STRATEGY);
                break;
        }
    }

    void write(int b) throws IOException
    {
        // A full buffer is compressed at once, so the 4096th byte triggers compress(), which sets
        // inputCount back to 0.
        if (b >= 0)
        {
            input[inputCount++] = (byte) b;
            if (inputCount == input.length)
            {
                compress();
            }
        }
        else if (b == -2)
        {
            // Buffered bytes go in before finish(). The loop drains output until the deflater
            // reports the end, and end() then frees the deflater, so no write may follow.
            compress();
            deflater.finish();
            while (!deflater.finished())
            {
                drain(deflater.deflate(output));
            }
            deflater.end();
        }
        else
        {
            // Only the target is flushed. Bytes still in input or held inside the deflater stay
            // there until more input arrives or -2 is written.
            out.flush();
        }
    }

    private void compress() throws IOException
    {
        if (inputCount > 0)
        {
            deflater.setInput(input, 0, inputCount);
            // Deflates until the deflater has taken the whole block. Only after that may input be
            // overwritten, which is why inputCount is reset after the loop.
            while (!deflater.needsInput())
            {
                drain(deflater.deflate(output));
            }
            inputCount = 0;
        }
    }

    private void drain(int n) throws IOException
    {
        // deflate may return 0 while it holds data back. Nothing is written in that case.
        if (n > 0)
        {
            out.write(output, 0, n);
            totalOut += n;
        }
    }

    /**
     * The number of compressed bytes written so far.
     */
    long getTotalOut()
    {
        return totalOut;
    }
}
