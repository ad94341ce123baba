package com.adobe.pdfjt.core.filter;

import java.io.InputStream;

/**
 * Decodes pairs of hex digits into bytes, skipping whitespace, until '>' is reached. Errors are
 * recorded in pendingException.
 */
public class ASCIIHexInputStream extends DecodeInputStream 
{
    /**
     * Uses the same marker values as ASCII85InputStream: 85 for whitespace, 87 for '>', 88 for an
     * illegal character. Digit values run from 0 to 15.
     */
    private static byte [] hexValues = new byte[128];
    
    static {        
        for ( int i = 0; i < hexValues.length; ++i )
        {
            switch ( (char)i ) {
            case '0': case '1': case '2': case '3':
            case '4': case '5': case '6': case '7': 
            case '8': case '9':
                hexValues[i] = (byte)(i - (int)'0'); break;
            case 'A': case 'a':
                hexValues[i] = (byte)(0xa); break;
            case 'B': case 'b':
                hexValues[i] = (byte)(0xb); break;
            case 'C': case 'c':
                hexValues[i] = (byte)(0xc); break;
            case 'D': case 'd':
                hexValues[i] = (byte)(0xd); break;
            case 'E': case 'e':
                hexValues[i] = (byte)(0xe); break;
            case 'F': case 'f':
                hexValues[i] = (byte)(0xf); break;
            case '\b': case '\t': case '\n':
            case '\f': case '\r': case ' ':    
                hexValues[i] = (byte)85; break;
            case '>':
                hexValues[i] = (byte)87; break;
            default:
                hexValues[i] = (byte)88; break; // illegal char
            }
        }
    }

    /**
     * Constructs an ASCII HEX - encoded input stream, using given 
     * configurable buffer sizes and params.
     * @param is the encoded input stream
     * @param inBufferSize input buffer size
     * @param outBufferSize output buffer size
     * @param params the filter parameters
     */
    public ASCIIHexInputStream(InputStream is, int inBufferSize, int outBufferSize, FilterParams params) {
        super(is, inBufferSize, outBufferSize, 1, params);
    }
    
    /**
     * Constructs an ASCII HEX - encoded input stream, using a filter parameters
     * and a default buffer size.
     * @param is the encoded input stream
     * @param params the filter parameters
     */
    public ASCIIHexInputStream(InputStream is, FilterParams params) {
        super(is, 1, params);
    }
    
    /**
     * Constructs an ASCII HEX - encoded input stream, using a default buffer
     * size and default parameters.
     * @param is the input stream
     */
    public ASCIIHexInputStream(InputStream is) {
        this(is, null);
    }
    
    @Override
    public void fill()
    {
        int i, c;
        
        // One byte is emitted per pass, so one free slot is enough to continue.
        while ( outCount <= outBuf.length-1 
                && ! pendingEOF 
                && pendingException == null ) {
            c = 0;
            // i is the shift for the next digit: 4 for the high nibble and 0 for the low nibble.
            // It reaches -4 once the byte is complete.
            i = 4;
            while ( true ) {
                if ( inCount > inPos || fillInputBuffer() ) {
                    // Bytes above 0x7f are folded onto their low seven bits before the table
                    // lookup.
                    int ch = inBuf[inPos++] & 0x7f;
                    switch ( hexValues[ch] ) {
                    case 88: // illegal char
                        pendingException = 
                            new ASCIIHexFilterException("AscHx illegal char");
                        break;
                    case 87: 
                        pendingEOF = true;
                        // If the end comes between pairs, nothing is emitted. An odd final digit
                        // is emitted with a zero low nibble, so "A>" gives 0xA0.
                        if ( i == 4 ) return;
                        break; // ASCII '>'
                    case 85: // white space
                        // Whitespace continues the outer loop and leaves i unchanged.
                        continue;
                    default: 
                        c += hexValues[ch] << i;
                        i -= 4;
                        if ( i >= 0 )
                            continue; // into loop
                        else
                            break;
                    } // switch hexValues
                } else {
                    pendingEOF = true;
                    // Input that ends without '>' is still treated as end of data. No exception is
                    // set.
                    if ( i == 4 ) return;
                    else break; // input loop;
                } 
                // Every break out of the switch lands here, so c is emitted, including after an
                // illegal character.
                break;
            }
            outBuf[outCount++] = (byte)c;
        }
    }
}
