/*
 * Compresses bytes written to it by handing each one to a StructureTreeHelper, which writes to the
 * same underlying stream. The constructor reads optional integer settings from the FilterParams
 * and initializes the deflater once; each write then feeds it single bytes, and close sends it -2
 * then -1 before closing the wrapped stream.
 */
package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FlateOutputStream
    extends FilterOutputStream
{
    StructureTreeHelper		deflater;

    public FlateOutputStream(final OutputStream out, FilterParams p) {
        super(out);
        deflater = new StructureTreeHelper(out);
        int level = -1;
        int strategy = 0;
        int windowBits = 12;
        int memoryLevel = 5;
        // Defaults stay when a key is absent; a present value that is not an Integer fails the
        // cast.
        if(p != null) {
	    if(p.containsKey("CompressionLevel")) {
                level = ((Integer)(p.get("CompressionLevel"))).intValue();
	    }
	    if(p.containsKey("CompressionStrategy")) {
                strategy =
		    ((Integer)(p.get("CompressionStrategy"))).intValue();
	    }
	    if(p.containsKey("WindowBits")) {
                windowBits = ((Integer)(p.get("WindowBits"))).intValue();
	    }
	    if(p.containsKey("MemoryLevel")) {
                memoryLevel = ((Integer)(p.get("MemoryLevel"))).intValue();
	    }
        }
        deflater.init(level, windowBits, memoryLevel, strategy);
    }

    public FlateOutputStream(final OutputStream out) {
        this(out, null);
    }


    public void write(final int b)
	throws IOException
    {
        // Masking keeps data bytes within 0..255, apart from the -2 and -1 that close sends.
        deflater.write(b & 0xff);
    }


    public void write(final byte[] b, int off, int len) throws IOException
    {
        // Clips len to the bytes left in the array, e.g. length 10, off 8, len 5 writes 2 bytes.
        int count = b.length - off;
        if(count > len) {
            count = len;
        }
        while(count-- > 0) {
            write(b[off++]);
        }
    }


    public void write(final byte[] b)
	throws IOException
    {
        write(b, 0, b.length);
    }


    public void close()
	throws IOException
    {
            deflater.write(-2);
            deflater.write(-1);
        super.close();
    }

    public long getTotalOut()
    {
        return deflater.getTotalOut();
    }
}
