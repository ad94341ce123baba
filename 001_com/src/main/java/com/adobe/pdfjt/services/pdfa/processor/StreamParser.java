/*
 * Low-level helpers that read PDF syntax from an InputByteStream: reading lines, handling
 * end-of-line bytes, parsing numbers, matching fixed strings, and finding %%EOF and the startxref
 * offset near the end of the file. Most methods consume bytes and leave the stream just after what
 * they read, giving back a lookahead byte with unget or seek. findEofPosition, readByteAt and
 * isPrecededByEol restore the caller's position, while findEofMarker and readStartXref leave the
 * stream where their backward scan stopped.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;

final class StreamParser
{
    
    
    
    
    /**
     * Reads up to a CR, LF or the end of the stream and returns the text without the terminator;
     * when a CR is followed by LF, both are consumed, so CRLF counts as one line break.
     */
    static String readLine(InputByteStream stm)
    throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c = (byte) stm.read();
        while ((c != '\r') && (c != '\n') && (c != -1))
        {
            sb.append((char) c);
            c = stm.read();
        }
        if ((c == '\r') && ((peek(stm) == '\n') || (peek(stm) == -1)))
                                    { stm.read(); }
        return sb.toString();
    }
    
    static boolean isEol(byte c)
    {
        return (c == '\r') || (c == '\n');
    }

    
    
    
    static long findEofPosition(InputByteStream stm)
    throws PDFCosParseException, IOException
    {
        long pos = stm.getPosition();
        long eofPos = findEofMarker(stm);
        stm.seek(pos);
        return eofPos;
    }

    
    
    /**
     * Scans backward from the last byte, matching %%EOF from its final F toward the first %; state
     * is the index of the next character expected. A mismatch restarts at index 4, or at 3 when
     * the byte is itself an F. For a file ending in %%EOF and a newline, the newline fails, then
     * F, O, E, % and % match, and the offset of the first % is returned. Throws once the scan
     * passes the start of the stream.
     */
    static long findEofMarker(InputByteStream stm)
    throws PDFCosParseException, IOException
    {
        long pos = stm.length();
        int state = 4;
        while (state != -1)
        {
            pos--;
            if (pos < 0)
                                                throw new PDFCosParseException("could not find %%EOF");
            stm.seek(pos);
            byte b = (byte) stm.read();
            if ("%%EOF".charAt(state) == b)
                                        { state--; }
            else
            {
                if (b == 'F')
                                                        { state = 3; }
                else
                                                        { state = 4; }
            }
        }
        return pos;
    }
    
    static int peek(InputByteStream stm)
    throws IOException
    {
        // Gives the byte back only when one was read, so nothing is ungotten at the end of the
        // stream.
        int r = stm.read();
        if (r != -1)
                    { stm.unget(); }
        return r;
    }
    
    
    
    
    
    static int readByteAt(InputByteStream stm, long position)
    throws IOException
    {
        long pos = stm.getPosition();
        stm.seek(position);
        int b = stm.read();
        stm.seek(pos);
        return b;
    }
    
    
    /**
     * The caller has already read b, the first byte of the token. A leading minus or plus sets the
     * sign; digits before a dot build intPart, and digits after it build realPart while divisor
     * grows tenfold each time. For -12.5: intPart 12, realPart 5 and divisor 10 give the Double
     * -12.5. Without a dot the result is an Integer when the unsigned value fits an int, and a
     * Long otherwise.
     */
    static Number parseNumber(InputByteStream stm, byte b, boolean doCheckForError)
    throws PDFCosParseException, IOException
    {
                                                int sign = 1;
        boolean isReal = false;
        long intPart = 0;
        long realPart = 0;
        long divisor = 1;
        if (b == '-')                                  {
            sign = -1;
            b = (byte) stm.read();
        }
        if (b == '+')                                                            {
                                    sign = 1;
            b = (byte) stm.read();
        }
        if ((doCheckForError == true) && (!ByteOps.isDigit(b)))
        {
            stm.unget();
            throw new PDFCosParseException("Expected number. Only " + (char)b + "is present");
        }
        while (ByteOps.isDigit(b))
        {
            intPart = intPart * 10 + (b - '0');
            b = (byte) stm.read();
        }
        if (b == '.')
        {
            isReal = true;
            b = (byte) stm.read();
            while (ByteOps.isDigit(b))
            {
                realPart = realPart * 10 + (b - '0');
                divisor = divisor * 10;
                b = (byte) stm.read();
            }
        }
        Number number;
        if (isReal == false)
        {
            if ((intPart < Integer.MIN_VALUE) || (intPart > Integer.MAX_VALUE))
                                    { number = sign * intPart; }
            else
            {
                int n = (int) intPart;
                number = sign * n;
            }
        }
        else
        {
            double real = intPart + (double) realPart / divisor;
            number = new Double(sign * real);
        }

        // A regular byte directly after the digits is a syntax error; otherwise the terminating
        // byte is given back so the caller reads it next.
        if (ByteOps.isRegular(b))
                    { throw new PDFCosParseException("Unexpected character at position " + Long.toString(stm.getPosition() - 1)); }

                stm.unget();

        return number;
    }

        /**
         * Reads one byte past count and ungets it, so the stream advances by exactly count; for a
         * count of 3, four bytes are read and one is given back.
         */
        static String readChars(InputByteStream stm, int count)
    throws IOException
    {
        StringBuilder sb = new StringBuilder();
        byte b = (byte) stm.read();
        for (int i = 0; i < count; i++)
        {
            sb.append((char) b);
            b = (byte) stm.read();
        }
        stm.unget();
        return sb.toString();
    }

    
    /**
     * Consumes str.length() bytes whether or not they match.
     */
    static boolean matchesString(InputByteStream stm, String str)
    throws IOException
    {
        return readChars(stm, str.length()).equals(str);
    }

    static boolean matchesByte(InputByteStream stm, byte b)
    throws IOException
    {
        return ((byte) stm.read() == b);
    }

    
    static boolean isPrecededByEol(InputByteStream stm)
    throws IOException
    {
        long pos = stm.getPosition();
        stm.seek(pos - 1);
        byte b = (byte) peek(stm);
        stm.seek(pos);
        return ((b == '\n') || (b == '\r'));
    }
    
    
    /**
     * Consumes one line break (CR, LF or CRLF) and reports whether one was there; any other byte
     * is left unread.
     */
    static boolean skipEol(InputByteStream stm)
    throws IOException
    {
        byte b = (byte) peek(stm);
        if (b == '\r')
        {
            stm.seek(stm.getPosition() + 1);
            b = (byte) peek(stm);
            if (b == '\n')
                                        { stm.seek(stm.getPosition() + 1); }
            return true;
        }
        else if (b == '\n')
        {
            stm.seek(stm.getPosition() + 1);
            return true;
        }
        else
                    { return false; }
    }

    
    
    
    
    /**
     * Steps back from the %%EOF offset over non-digits to the last digit, then reads digits right
     * to left with a growing place value. For "startxref", a newline, 1234, a newline and %%EOF,
     * it finds 4, then adds 3 times 10, 2 times 100 and 1 times 1000, returning 1234.
     */
    static long readStartXref(InputByteStream stm)
    throws PDFCosParseException, IOException
    {
        long pos = findEofMarker(stm);
        byte b;
        do
        {
            pos--;
            stm.seek(pos);
            b = (byte) stm.read();
        }
        while (ByteOps.isDigit(b) == false);
        long value = 0;
        long multiplier = 1;
        do
        {
            value = value + multiplier * (((char) b) - '0');
            multiplier = multiplier * 10;
            pos--;
            stm.seek(pos);
            b = (byte) stm.read();
        }
        while (ByteOps.isDigit(b) == true);
        return  value;
    }
    
    /**
     * Seeks back one position after the loop, so the first non-whitespace byte is left unread.
     */
    static void skipWhitespace(InputByteStream stm)
    throws IOException
    {
        while ((stm.eof() == false) && (ByteOps.isWhitespace((byte)stm.read())));
        if (stm.eof() == false)
                    { stm.seek(stm.getPosition() - 1); }
    }
}
