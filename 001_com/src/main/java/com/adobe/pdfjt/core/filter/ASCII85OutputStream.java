package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes each 4-byte group as five characters from '!' to 'u', and writes 'z' for an all-zero
 * group. The output ends with "~>".
 */
public class ASCII85OutputStream extends FilterOutputStream
{
    private int  lineLength = 64;
    private long accumulator;
    /**
     * The shift for the next byte: 24, 16, 8, then 0. When it goes negative, the group of four
     * bytes is complete.
     */
    private int  bitsRemaining;
    private int  column;
	private long bytesWritten;
    
    /**
     * Constructs an ASCII85 output stream with the given filter parameters.
     * @param os the output stream
     * @param filterParams the filter parameters to use
     */
    public ASCII85OutputStream(OutputStream os, FilterParams filterParams) {
        super(os);
        // reset runs before NewlineEvery is read, so column starts at the default of 64.
        reset();
        if ( filterParams != null && filterParams.containsKey("NewlineEvery") )
            lineLength = ((Integer)filterParams.get("NewlineEvery")).intValue();
    }
    
    private void reset()
    {
        // Priming column at the line length makes the first digit start a new line.
        column = lineLength;
        bitsRemaining = 24;
        accumulator = 0;
		bytesWritten = 0;
    }
    
    /**
     * Constructs an ASCII85 output stream with the default parameters.
     * @param os the output stream
     */
    public ASCII85OutputStream(OutputStream os) {
        this(os, null);
    }
    
    private void newLine() throws IOException
    {
        out.write((int)'\r');
        out.write((int)'\n');
        column = 0;
		bytesWritten += 2;
    }
    
    private void writeDigit(int d) throws IOException
    {
        // Breaks the line before a digit that would go past lineLength. This can split a group
        // across two lines.
        if ( column > (lineLength-1) ) newLine();
        out.write((byte)d);
        ++column;
		bytesWritten += 1;
    }
    
    /**
     * Writes a byte to the output stream.
     * @param b the byte written
     */
    public void write(int b) throws IOException
    {
        accumulator += (((long)(b & 0xff)) << bitsRemaining);
        bitsRemaining -= 8;
        if ( bitsRemaining < 0 ) {
            int d, c, first, a;
            // 'z' is used only for a full group of four zero bytes. A partial group at close never
            // uses it.
            if ( accumulator == 0 ) {
                writeDigit('z');
            } else {
                // Example: the 32-bit value 4294967295 (four 0xff bytes) gives the digits "s8W-!".
                // d holds value/7225 and c holds value mod 7225. Both fit in an int.
                d = (int)(accumulator / (85 * 85));
                c = (int)(accumulator - 7225 * d);
                first = d / 7225;
                d -= first * 7225;
                a = d / 85;
                d -= a * 85;
                first += 33;
                a += 33;
                d += 33;
                writeDigit(first);
                writeDigit(a);
                writeDigit(d);
                writeDigit(c / 85 + 33);
                writeDigit(c % 85 + 33);
                accumulator = 0;
            }
            bitsRemaining = 24;
        }
    }
    
    /**
     * Writes multiple bytes to the output stream, 
     * @param b data to write
     * @param off offset within data
     * @param len length of data to write
     */
    public void write(byte[] b, int off, int len) throws IOException 
    {
        // Clamps to the end of the array rather than throwing, so at most b.length - off bytes are
        // written.
        int tail = b.length - off;
        if ( tail > len ) tail = len;
        while ( tail-- > 0 ) write( ((int)b[off++]) & 0xff );
    }
    
    /**
     * Writes multiple bytes to the output stream,
     * @param b data to write 
     */
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }
    
    /**
     * Closes the stream and releases any system resources associated with it.
     */
    public void close() throws IOException {
        // bitsRemaining of 16, 8 or 0 means 1, 2 or 3 bytes are pending. These produce 2, 3 or 4
        // digits, which is the leading part of the zero-padded group. A value of 24 means nothing
        // is pending.
        if ( bitsRemaining >= 0 && bitsRemaining < 24 ) {            
		    int d = (int)(accumulator / (85 * 85));
			int c = (int)(accumulator - 7225 * d);
			int b = d / 7225;
			d -= b * 7225;
			int a = d / 85;
			d -= a * 85;
			b += 33;
			a += 33;
			c /= 85;
			c += 33;
			d += 33;
			switch ( bitsRemaining ) {
				case 8:
					writeDigit(b);
					writeDigit(a);
					writeDigit(d);
					break;
				case 16:
					writeDigit(b);
					writeDigit(a);
					break;
				case 0:
					writeDigit(b);
					writeDigit(a);
					writeDigit(d);
					writeDigit(c);
					break;
				default:
					break;
			}
        }
        // Starts a new line if the two-character "~>" would not fit on the current one.
        if ( column > lineLength - 2 ) newLine();
        out.write('~');
        out.write('>');
		bytesWritten += 2;
        super.close();
    }
    
	/**
	 * Returns the total number of bytes output so far
	 *
	 * @return count of output bytes
	 */
	public long getTotalOut()
	{
		// Counts every character written, including line breaks and the "~>" terminator.
		return bytesWritten;
	}
}
