package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte as two uppercase hex digits, wrapping lines, and ends the output with '>'.
 */
public class ASCIIHexOutputStream extends FilterOutputStream
{
    private int  lineLength = 64;
    private int  column;
    private byte [] hexDigits;
    private long bytesWritten;
    
    /**
     * Constructs an ASCIIHEX output stream with the given filter parameters.
     * @param os the output stream
     * @param filterParams the filter parameters to use
     */
    public ASCIIHexOutputStream(OutputStream os, FilterParams filterParams) {
        super(os);
        // reset runs before NewlineEvery is read, so column starts at the default of 64.
        reset();
        if ( filterParams != null && filterParams.containsKey("NewlineEvery") )
            lineLength = ((Integer)filterParams.get("NewlineEvery")).intValue();
    }
    
    private void reset()
    {
        column = lineLength;
        bytesWritten = 0;
        hexDigits = new byte[16];
        for ( int i = 0; i <= 9; ++i ) hexDigits[i] = (byte)(i + (int)'0');
        for ( int i = 10;i <= 15;++i ) hexDigits[i] = (byte)(i + (int)'A'-10);
    }
    
    /**
     * Constructs an ASCIIHEX output stream with the default parameters.
     * @param os the output stream
     */
    public ASCIIHexOutputStream(OutputStream os) {
        this(os, null);
    }
    
    private void newLine() throws IOException
    {
        out.write((int)'\r');
        out.write((int)'\n');
        column = 0;
        bytesWritten += 2;
    }
    
    /**
     * Writes a byte to the output stream.
     * @param b the byte written
     */
    public void write(int b) throws IOException {
        // A digit pair is never split across lines. With the default settings, the first pair is
        // preceded by CRLF because column starts at 64.
        if ( column > lineLength - 2 ) newLine();
        // Masking the shifted value makes negative arguments safe: only the low byte of b is
        // encoded.
        out.write(hexDigits[(b >>> 4) & 0xf]);
        out.write(hexDigits[b & 0xf]);
        column += 2;
        bytesWritten += 2;
    }
    
    /**
     * Writes multiple bytes to the output stream
     * @param b data to write
     * @param off offset within data
     * @param len length of data to write 
     */
    public void write(byte[] b, int off, int len) throws IOException {
        int tail = b.length - off;
        if ( tail > len ) tail = len;
        while ( tail-- > 0 ) write( ((int)b[off++]) & 0xff );
    }
    
    /**
     * Writes multiple bytes to the output stream
     * @param b data to write
     */
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }
    
    /**
     * Closes the stream and releases any system resources associated with it.
     */
    public void close() throws IOException {
        // '>' is written without a line-length check, so it may run one character past lineLength.
        out.write((int)'>');
        bytesWritten += 1;
        super.close();
    }
    
	/**
	 * Returns the total number of bytes output so far
	 *
	 * @return count of output bytes
	 */
	public long getTotalOut()
	{
		// Counts every character written, including line breaks and the final '>'.
		return bytesWritten;
	}
}
