/*
 * Encodes rows of packed 1-bit pixels with 2D CCITT Group 4 coding, coding each row against the
 * row before it. Bytes from the write methods collect in rowBuffer, and once a full row of
 * (columns+7)/8 bytes is present, encodeRow turns it into run lengths with scanRuns and hands
 * them, with the previous row's runs, to encodeRuns. encodeRuns chooses pass, vertical or
 * horizontal codes, and writeRun and putBits append their bits to a left-aligned bit buffer that
 * is flushed a byte at a time. close writes the bits still pending before closing the wrapped
 * stream.
 */
package com.adobe.pdfjt.core.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
    This output stream implements an encoder for 2D CCITT Group 4 (T.6)
    encoding: every row is coded against the previous row.
    Codes are stored as the code bits followed by the code length in
    the low four bits (see putBits).
*/

public class CCITTFaxOutputStream extends FilterOutputStream
{
    /**
     * Row width in pixels, replaced by the Columns filter parameter when that parameter is
     * present.
     */
    private int columns = 1728;
    
    /**
     * Runs of the last encoded row, which is the reference for the next row; index 0 holds the run
     * count and the runs follow from index 1.
     */
    private int[] runLengths;
    /**
     * Bytes of the row being collected; rowPos counts how many are filled so far.
     */
    private byte[] rowBuffer;
    private int rowPos;
	/**
	 * Pending output bits, kept left-aligned from bit 31; bitCount says how many of the top bits
	 * are valid.
	 */
	private int bitBuffer;
    private int bitCount;

    /**
     * Constructs an CCITT output stream with the given filter parameters.
     * @param os the output stream
     * @param filterParams the filter parameters to use
     */
    public CCITTFaxOutputStream(OutputStream os, FilterParams filterParams)
    {
        super(os);
        if ( filterParams != null ) {
            Integer cObj = (Integer)filterParams.get("Columns");
            if ( cObj != null ) columns = cObj.intValue();            
        }
        // A row can have up to columns+1 runs (the first may be empty) plus the count; the slots
        // after the last run stay zero and are read as empty runs when encodeRuns walks the
        // reference.
        runLengths = new int[columns+4];
        // The first row is coded against a reference that is one run of the first color across the
        // whole width.
        runLengths[0] = 1;        // number of runs
        runLengths[1] = columns;  // one run over the whole row
        // Example: 1728 columns give 216 bytes, and 10 columns give 2 bytes, the last of which
        // carries only 2 pixels.
        rowBuffer = new byte[(columns+7)/8]; // +7 for trailing partial byte
    }
    
    /**
     * Constructs an CCITT output stream with the default parameters.
     * @param os the output stream
     */
    public CCITTFaxOutputStream(OutputStream os) {
        this(os, null);
    }
    
    /**
     * Writes a byte to the output stream.
     * @param b the byte written
     */
    public void write(int b) throws IOException
    {        
        // Only the low 8 bits of b are kept; the row is encoded as soon as its last byte arrives,
        // and rowPos restarts at 0.
        rowBuffer[rowPos++] = (byte)b;
        if ( rowPos == rowBuffer.length ) {
            encodeRow();
            rowPos = 0;
        }
    }
    
    /**
     * Writes multiple bytes to the output stream
     * @param b data to write
     * @param off offset within data
     * @param len length of data to write 
     */
    public void write(byte[] b, int off, int len) throws IOException {
        
        // tail is the smaller of len and the bytes left in b after off; for example, a 10-byte
        // array with off 4 and len 20 gives 6.
        int tail = b.length - off;
        if ( tail > len ) tail = len;
        
        int chunk = 0;
        while ( tail > 0 ) {
            // Copy at most what still fits in the current row; a copy that completes the row
            // triggers encoding, so one call may span many rows.
            chunk = rowBuffer.length - rowPos;
            chunk = tail < chunk ? tail : chunk;
            System.arraycopy(b, off, rowBuffer, rowPos, chunk);
            off += chunk;
            tail -= chunk;
            if ( chunk == (rowBuffer.length - rowPos) ) {
                encodeRow();
                rowPos = 0;
            } else 
                rowPos += chunk;
        }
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
        // Pending bits leave from the top of bitBuffer a byte at a time, so a final partial byte
        // is written as a whole byte.
        while ( bitCount > 0 ) {
            out.write((bitBuffer >> 24) & 0xff);
            bitBuffer <<= 8;
            bitCount -= 8;
        }
        super.close();
    }    
    
    private void encodeRow() throws IOException
    {
        // The old runs array is kept as the reference and a fresh array receives this row's runs,
        // so encodeRuns compares the new row with the previous one.
        int[] ref = runLengths;
        runLengths = new int[columns+4];
        scanRuns(rowBuffer, runLengths, columns);
        encodeRuns(runLengths, ref);
    }
    
    private static void scanRuns(final byte[] buf, final int[] out, int k)
    {
        // Runs alternate in color, starting with bits equal to 1; if the row begins with a 0 bit,
        // the first stored run has length 0, so runs at odd indices always count 1 bits.
        int color = 1;              // expected run color
        int outIndex;
        int runLength;
        int c;
        
        outIndex = 1;               // index 0 holds the run count
        runLength = 0;
        for ( int i = 0; i < buf.length; ++i ) {
            c = buf[i] & 0xff;
            // nc is the pixel count of this byte: 8, except for the last byte, which holds k minus
            // 8 times the earlier bytes (for example, 2 when k is 10).
            int nc = i < buf.length-1 ? 8 : k - 8*(buf.length-1);
            // A byte made entirely of the current color extends the run by nc without scanning its
            // bits.
            if ( c == (color != 0 ? 0xff : 0x00) )
                runLength += nc;     // quick-path 8-bit run
            else {
                for ( int j = 0; j < nc; ++j ) {
                    // Bits are read from the most significant end; a color change stores the
                    // finished run and opens a new run of length 1.
                    int bit = ( c & 0x80 ) != 0 ? 1 : 0;
                    c <<= 1;        // shift to next bit
                    if ( bit == color )
                        ++runLength;
                    else { 
                        out[outIndex++] = runLength;
                        runLength = 1;
                        color ^= 1; // swap color
                    }
                }
            }
        }
        // The run still open at the end of the row is stored, and out[0] becomes the number of
        // runs written.
        out[outIndex++] = runLength;
        out[0] = outIndex-1;        // see above init for field(0)
    }

    private void encodeRuns(final int[] runLengths, final int[] refLengths)
        throws IOException
    {
        int a0, a1, b1, b2;
        int refIndex, runIndex, next, passes;
        boolean a0IsBlack;
        
        // a0 is the current coding position and a0IsBlack the color being coded; b1 starts at the
        // end of the first reference run, and refIndex points at the next reference run to add.
        a0 = 0; a0IsBlack = false;
        b1 = refLengths[1];
        refIndex = 2;
        runIndex = 1;
        next = runLengths[0]+1;

        while ( runIndex < next ) {
            a1 = a0 + runLengths[runIndex];
            passes = 0;
            // Advance b1 past a0 two reference runs at a time, so b1 keeps its color parity; at
            // the start of a row, where a0 is 0 and not black, no step is taken.
            while ( b1 <= a0 && ( 0 < a0 || a0IsBlack ) ) {
                b1 += refLengths[refIndex] + refLengths[refIndex+1];
                refIndex += 2;
            }
            // count the reference runs that end before a1
            for ( ; (b2 = b1 + refLengths[refIndex]) < a1;
                    b1 = b2 + refLengths[refIndex+1], refIndex += 2 ) {
                ++passes;
            }
            // Vertical mode applies when a1 lies within 3 of b1 and fewer than 6 pass codes
            // precede it; the code is indexed by 3 + (a1 - b1), so a1 = b1 - 2 picks index 1.
            if ( a1 <= b1 + 3 && b1 <= a1 + 3 && passes < 6 ) {
                while ( 0 < passes-- )
                    putBits(0x1004); // pass encoding
                putBits(verticalCodes[3 + (a1 - b1)]);
                // After a vertical code the color flips, and b1 moves to the neighboring reference
                // change: forward by the next reference run when b1 is at or before a1, otherwise
                // back by the previous one.
                a0IsBlack = !a0IsBlack;  // color invert
                if ( b1 <= a1 )
                    b1 += refLengths[refIndex++]; // ref walk
                else
                    b1 -= refLengths[--refIndex];
                ++runIndex;
            } else {
                // Horizontal mode codes this run and the next one as explicit lengths, so a1
                // advances past both and runIndex by 2; a0IsBlack stays unchanged because two runs
                // flip the color twice.
                a1 += runLengths[runIndex+1];
                putBits(0x2003); // horizontal encoding
                writeRun(runLengths[runIndex], a0IsBlack);
                writeRun(runLengths[runIndex+1], !a0IsBlack);
                runIndex += 2; // skip to next encoder state in stream
            }
            a0 = a1;
        }
    }

    private void putBits(int code) throws IOException
    {
        // The length sits in the low four bits; for lengths under 12, the code is read from the
        // top of a 16-bit field, otherwise from the bits just above the length. Example: 0x2003
        // gives l = 3, p = 13 and c = 1, so the bits 001 are written.
        int l = code & 0xf;
        int p = l < 12 ? 16 - l : 4;
        int c = code >> p;
        
        // Whole bytes are flushed before adding, so at most 7 bits stay pending and a code of up
        // to 15 bits fits in the 32-bit buffer.
        while ( bitCount >= 8 ) {
            out.write((bitBuffer >> 24) & 0xff);
			bitBuffer <<= 8;
            bitCount -= 8;
        }
        
        bitBuffer &= (-1 << (32-bitCount));
        // The new code is placed right after the pending bits, counting down from bit 31, and
        // bitCount grows by its length.
        bitBuffer |= (c << (32-bitCount-l));
        bitCount += l;
    }
    
    private void writeRun(int rl, boolean isBlack) throws IOException
    {
        int[] term = isBlack ? blackTerminatingCodes 
                             : whiteTerminatingCodes;            
        // Runs of 64 or more take makeup codes before the terminating code: the 2560 code repeats
        // while more than 2560 remain, then the makeup for the largest multiple of 64 follows,
        // then the terminating code for the remainder. Example: 2700 emits one 2560 code, leaving
        // 140, which uses make[140/64 - 1] = make[1] for 128, and then term[12].
        if ( rl >= 64 ) {
            while ( rl > 2560 ) {
                putBits(0x1fc);        // makeup code for 2560
                rl -= 2560;
            }
            if ( rl >= 64 ) {
                int[] make = isBlack ? blackMakeupCodes 
                                     : whiteMakeupCodes;
                putBits(make[rl/64 - 1]);
                rl %= 64;
            }
        }
        putBits(term[rl]);
    }
    
    /**
     * Indexed by a1 - b1 plus 3, which covers offsets from -3 to +3, in the code-and-length format
     * that putBits reads.
     */
    private static final int[] verticalCodes = {  
        0x407,   // -3
        0x806,   // -2
        0x4003,  // -1
        0x8001,  //  0
        0x6003,  // +1
        0xc06,   // +2
        0x607    // +3
    };
    
    /**
     * White terminating codes, indexed directly by run lengths 0 to 63.
     */
    private static final int[] whiteTerminatingCodes = new int[] {
        0x3508, //  0
        0x1c06, //  1
        0x7004, //  2
        0x8004, //  3
        0xb004, //  4
        0xc004, //  5
        0xe004, //  6
        0xf004, //  7
        0x9805, //  8
        0xa005, //  9
        0x3805, // 10
        0x4005, // 11
        0x2006, // 12
        0xc06,  // 13
        0xd006, // 14
        0xd406, // 15
        0xa806, // 16
        0xac06, // 17
        0x4e07, // 18
        0x1807, // 19
        0x1007, // 20
        0x2e07, // 21
        0x607,  // 22
        0x807,  // 23
        0x5007, // 24
        0x5607, // 25
        0x2607, // 26
        0x4807, // 27
        0x3007, // 28
        0x208,  // 29
        0x308,  // 30
        0x1a08, // 31
        0x1b08, // 32
        0x1208, // 33
        0x1308, // 34
        0x1408, // 35
        0x1508, // 36
        0x1608, // 37
        0x1708, // 38
        0x2808, // 39
        0x2908, // 40
        0x2a08, // 41
        0x2b08, // 42
        0x2c08, // 43
        0x2d08, // 44
        0x408,  // 45
        0x508,  // 46
        0xa08,  // 47
        0xb08,  // 48
        0x5208, // 49
        0x5308, // 50
        0x5408, // 51
        0x5508, // 52
        0x2408, // 53
        0x2508, // 54
        0x5808, // 55
        0x5908, // 56
        0x5a08, // 57
        0x5b08, // 58
        0x4a08, // 59
        0x4b08, // 60
        0x3208, // 61
        0x3308, // 62
        0x3408  // 63
    };

    /**
     * White makeup codes for multiples of 64 up to 2560, indexed by length / 64 - 1.
     */
    private static final int[] whiteMakeupCodes = new int[] {
        0xd805, //  64
        0x9005, // 128
        0x5c06, // 192
        0x6e07, // 256
        0x3608, // 320
        0x3708, // 384
        0x6408, // 448
        0x6508, // 512
        0x6808, // 576
        0x6708, // 640
        0x6609, // 704
        0x6689, // 768
        0x6909, // 832
        0x6989, // 896
        0x6a09, // 960
        0x6a89, //1024
        0x6b09, //1088
        0x6b89, //1152
        0x6c09, //1216
        0x6c89, //1280
        0x6d09, //1344
        0x6d89, //1408
        0x4c09, //1472
        0x4c89, //1536
        0x4d09, //1600
        0x6006, //1664
        0x4d89, //1728
        0x10b,  //1792
        0x18b,  //1856
        0x1ab,  //1920
        0x12c,  //1984
        0x13c,  //2048
        0x14c,  //2112
        0x15c,  //2176
        0x16c,  //2240
        0x17c,  //2304
        0x1cc,  //2368
        0x1dc,  //2432
        0x1ec,  //2496
        0x1fc   //2560
    };
    
    /**
     * Black terminating codes, indexed directly by run lengths 0 to 63.
     */
    private static final int[] blackTerminatingCodes = new int[] {
        0xdca,  //  0
        0x4003, //  1
        0xc002, //  2
        0x8002, //  3
        0x6003, //  4
        0x3004, //  5
        0x2004, //  6
        0x1805, //  7
        0x1406, //  8
        0x1006, //  9
        0x807,  // 10
        0xa07,  // 11
        0xe07,  // 12
        0x408,  // 13
        0x708,  // 14
        0xc09,  // 15
        0x5ca,  // 16
        0x60a,  // 17
        0x20a,  // 18
        0xceb,  // 19
        0xd0b,  // 20
        0xd8b,  // 21
        0x6eb,  // 22
        0x50b,  // 23
        0x2eb,  // 24
        0x30b,  // 25
        0xcac,  // 26
        0xcbc,  // 27
        0xccc,  // 28
        0xcdc,  // 29
        0x68c,  // 30
        0x69c,  // 31
        0x6ac,  // 32
        0x6bc,  // 33
        0xd2c,  // 34
        0xd3c,  // 35
        0xd4c,  // 36
        0xd5c,  // 37
        0xd6c,  // 38
        0xd7c,  // 39
        0x6cc,  // 40
        0x6dc,  // 41
        0xdac,  // 42
        0xdbc,  // 43
        0x54c,  // 44
        0x55c,  // 45
        0x56c,  // 46
        0x57c,  // 47
        0x64c,  // 48
        0x65c,  // 49
        0x52c,  // 50
        0x53c,  // 51
        0x24c,  // 52
        0x37c,  // 53
        0x38c,  // 54
        0x27c,  // 55
        0x28c,  // 56
        0x58c,  // 57
        0x59c,  // 58
        0x2bc,  // 59
        0x2cc,  // 60
        0x5ac,  // 61
        0x66c,  // 62
        0x67c   // 63
        };

    /**
     * Black makeup codes, indexed by length / 64 - 1; the entries from 1792 up match those in the
     * white makeup table.
     */
    private static final int[] blackMakeupCodes = new int[] {
        0x3ca,  //  64
        0xc8c,  // 128
        0xc9c,  // 192
        0x5bc,  // 256
        0x33c,  // 320
        0x34c,  // 384
        0x35c,  // 448
        0x6cd,  // 512
        0x6dd,  // 576
        0x4ad,  // 640
        0x4bd,  // 704
        0x4cd,  // 768
        0x4dd,  // 832
        0x72d,  // 896
        0x73d,  // 960
        0x74d,  //1024
        0x75d,  //1088
        0x76d,  //1152
        0x77d,  //1216
        0x52d,  //1280
        0x53d,  //1344
        0x54d,  //1408
        0x55d,  //1472
        0x5ad,  //1536
        0x5bd,  //1600
        0x64d,  //1664
        0x65d,  //1728
        0x10b,  //1792
        0x18b,  //1856
        0x1ab,  //1920
        0x12c,  //1984
        0x13c,  //2048
        0x14c,  //2112
        0x15c,  //2176
        0x16c,  //2240
        0x17c,  //2304
        0x1cc,  //2368
        0x1dc,  //2432
        0x1ec,  //2496
        0x1fc   //2560
    };
}
