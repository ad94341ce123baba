package com.adobe.pdfjt.core.filter;

import java.io.InputStream;

/**
 * Decodes ASCII85 data into outBuf, up to four bytes per group of five digits. Errors are recorded
 * in pendingException instead of being thrown.
 */
public class ASCII85InputStream extends DecodeInputStream
{
    /**
     * The values 85 to 88 are used as markers. They cannot clash with digit values, which run from
     * 0 to 84.
     */
    private static byte [] decodeTable = new byte[128];

    static {
        for ( int i = 0; i < decodeTable.length; ++i ) {
            switch ( (char)i ) {
            default:
                /* decode '!'...'u'; every other character is illegal */
                decodeTable[i] = ( 33 <= i && i <= 117 ) 
                    ? (byte)(i - 33) : (byte)88; 
                break;
            case '\b': case '\t': case '\n':
            case '\f': case '\r': case ' ':    
                decodeTable[i] = (byte)85; break;
            case '~':
                decodeTable[i] = (byte)87; break; // end of data
            case 'z':
                decodeTable[i] = (byte)86; break; // null pentet
            }
        }
    }
    
    /**
     * weightN[i] holds i times 85^N. weight4 must be long because 84 * 52200625 = 4384852500,
     * which is larger than Integer.MAX_VALUE. weight1 reaches only 84 * 85 = 7140, which fits in a
     * short.
     */
    private static long [] weight4;
    private static int  [] weight3;
    private static int  [] weight2;
    private static short[] weight1;
    
    static {
        // multiples of 85^4, 85^3, 85^2 and 85
        weight4 = new long [85];
        weight3 = new int  [85];
        weight2 = new int  [85];
        weight1 = new short[85];
        short   acc1 = 0;          short   one1 = 85;
        int     acc2 = 0;          int     one2 = one1 * 85;
        int     acc3 = 0;          int     one3 = one2 * 85;
        long    acc4 = 0;          long    one4 = one3 * 85;
        for ( int i = 0; i < weight1.length; ++i ) {
            weight4[i] = acc4; acc4 += one4;
            weight3[i] = acc3; acc3 += one3;
            weight2[i] = acc2; acc2 += one2;
            weight1[i] = acc1; acc1 += one1;
        }
    }
    
    /**
     * Digits of the group being decoded. Any position left unfilled stays 0.
     */
    private int [] pentet = new int [5];

    /**
     * Constructs an ASCII85-encoded input stream, using given 
     * configurable buffer sizes and params.
     * @param is the encoded input stream
     * @param inBufferSize input buffer size
     * @param outBufferSize output buffer size
     * @param params the filter parameters
     */
    public ASCII85InputStream(InputStream is, int inBufferSize, int outBufferSize, FilterParams params) {
        super(is, inBufferSize, outBufferSize, 4, params);
    }
    
    /**
     * Constructs an ASCII85-encoded input stream, using a filter parameters
     * and a default buffer size.
     * @param is the encoded input stream
     * @param params the filter parameters
     */
    public ASCII85InputStream(InputStream is, FilterParams params) {
        super(is, 4, params);
    }
    
    /**
     * Constructs an ASCII85-encoded input stream, using a default buffer
     * size and default parameters.
     * @param is the input stream
     */
    public ASCII85InputStream(InputStream is) {
        this(is, null);
    }
    
    @Override
    public void fill()
    {
        int i, c;    
        
        // Each group can emit up to four bytes, so the loop keeps running only while that much
        // room is left.
        while ( outCount <= outBuf.length-4 
                && ! pendingEOF
                && pendingException == null ) {
            // Clear the digits left over from the previous group, so a short group is padded with
            // zeros.
            pentet[0] = pentet[1] = pentet[2] = pentet[3] = pentet[4] = 0;
            i = 0;
    
            read_in:
            while ( i < 5 ) {
                // If input ends before '~', the exception is set and we return. Digits already
                // read for this group are discarded.
                if ( inCount <= inPos && ! fillInputBuffer() ) {
                    pendingException = new ASCII85FilterException("Asc85 missing EOF");
                    return;
                }
                // Bytes above 0x7f are folded onto their low seven bits before the table lookup.
                c = inBuf[inPos++] & 0x7f;                
                switch ( decodeTable[c] ) {
                case 88: // illegal char
                    pendingException = new ASCII85FilterException("Asc85 illegal char");
                    break read_in;
                case 87: // end of data '~'
                    // Whatever ends this check, the digits read so far still fall through to be
                    // decoded below as a final short group.
                    if ( inCount <= inPos && ! fillInputBuffer() ) {
                        pendingException = new ASCII85FilterException("Asc85 missing final '>'");
                        break read_in;
                    }
                    c = inBuf[inPos++] & 0xff;
                    if ( c != '>' )
                        pendingException = new ASCII85FilterException("Asc85 missing final '>'");
                    // End of data is marked even when the '>' is missing. The exception records
                    // that case.
                    pendingEOF = true;
                    break read_in;
                case 85: // skip white 
                    break;
                case 86: // null pentet
                    if ( i != 0 ) {
                        pendingException = new ASCII85FilterException("Asc85 misaligned 'z'");
                        break read_in;
                    } else
                        i = 5;
                    break;
                default: // valid char
                    pentet[i++] = decodeTable[c];
                    break;
                }
            }

            long tuple = weight4[pentet[0]] 
                       + weight3[pentet[1]] 
                       + weight2[pentet[2]] 
                       + weight1[pentet[3]] 
                       + pentet[4];
            
            if ( tuple > 0xffffffffL ) // a group that overflows 32 bits is dropped
                i = 0;
        
            // i is the number of digits read. When i is 0, for example when a group starts with
            // '~' or overflows, no bytes are emitted.
            switch( i ) {
            case 1:
                pendingException = new ASCII85FilterException("Asc85 short pentet");
                // fall through
            case 2:
                // Zero padding places the tuple at most 85^(5-i)-1 below the encoded value. That
                // is 614124 when i is 2, which is below 2^24. Adding 2^24-1 and keeping the top
                // byte therefore recovers that byte. The cases for 3 and 4 digits use 2^16-1 and
                // 2^8-1 in the same way.
                tuple += 16777215L;
                outBuf[outCount++] = (byte)(tuple >>> 24);
                break;
            case 3:
                tuple += 65535L;
                outBuf[outCount++] = (byte)(tuple >>> 24);
                outBuf[outCount++] = (byte)(tuple >>> 16);
                break;
            case 4:
                tuple += 255;
                outBuf[outCount++] = (byte)(tuple >>> 24);
                outBuf[outCount++] = (byte)(tuple >>> 16);
                outBuf[outCount++] = (byte)(tuple >>> 8);
                break;
            case 5:
                outBuf[outCount++] = (byte)(tuple >>> 24);
                outBuf[outCount++] = (byte)(tuple >>> 16);
                outBuf[outCount++] = (byte)(tuple >>> 8);
                outBuf[outCount++] = (byte)tuple;
                break;
            }
        }
    }
}
