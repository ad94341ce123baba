/*
 * Static scanners that read one PDF token at a time from an InputByteStream: hex and literal
 * strings, names, numbers, whitespace with % comments, and the offset of the next endobj. A read
 * method consumes its token and leaves the stream on the byte after it, using unget to return a
 * delimiter it read one byte too far. The matching skip method walks the same grammar without
 * building a value. Hex and literal scanning start after the opening '<' or '(', which the caller
 * must already have consumed.
 */
package com.adobe.pdfjt.core.util;

import static com.adobe.pdfjt.core.util.ByteOps.getHex;
import static com.adobe.pdfjt.core.util.ByteOps.isDigit;
import static com.adobe.pdfjt.core.util.ByteOps.isHexDigit;
import static com.adobe.pdfjt.core.util.ByteOps.isRegular;
import static com.adobe.pdfjt.core.util.ByteOps.isWhitespace;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASNumber;
import com.adobe.pdfjt.core.types.ASString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Implements the hex, name, and general string scanning operations necessary
 * for reading a content stream. Names are read into a per-thread buffer.
 */
public final class ParseOps
{
    private ParseOps()
    {
    }

    public static byte[] readHex(InputByteStream stm) throws IOException,
            PDFParseException
    {
        byte ch = (byte) stm.read();
        // Offset of the first byte after '<'. decodeHex seeks back here and reads the text again.
        int begin = (int) stm.getPosition() - 1;
        int nskipped = 0;
        for (;;)
        {
            if (ch == '>')
                break;
            if (!isHexDigit(ch))
            {
                // Only hex digits and whitespace are allowed. Whitespace is counted in nskipped,
                // which decodeHex uses to size the decoded array.
                if (!isWhitespace(ch))
                    throw new PDFParseException("Expected Hex Digit"+Long.toString(stm.getPosition()-1));
                ++nskipped;
            }
            ch = (byte) stm.read();
        }
        return decodeHex(stm, begin, (int) stm.getPosition() - 1, nskipped);
    }

    public static void skipHex(InputByteStream stm) throws IOException,
            PDFParseException
    {
        byte ch = (byte) stm.read();
        for (;;)
        {
            if (ch == '>')
                break;
            if (!isHexDigit(ch) && !isWhitespace(ch))
            {
                throw new PDFParseException("Expected Hex Digit"+Long.toString(stm.getPosition()-1));                
            }
            ch = (byte) stm.read();
        }
    }

    public static void skipLiteral(InputByteStream stm) throws IOException
    {
        // Depth 1 stands for the consumed '('. The scan ends at the matching ')', or silently at
        // end of stream.
        int depth = 1;
        do
        {
            byte ch = (byte) stm.read();
            if (ch == '(')
                depth++;
            else if (ch == ')')
                depth--;
            else if (ch == '\\')
            {
                int tmp = stm.read();
                // Any non-octal escape has its second byte swallowed here, so an escaped
                // parenthesis never changes depth. Octal escapes consume up to three digits and
                // unget the byte after them.
                if (tmp == 13 || tmp < '0' || tmp > '7')
                    continue;

                byte firstDigit = (byte) (tmp - '0');
                byte val = firstDigit;
                tmp = stm.read();
                if (tmp >= '0' && tmp <= '7')
                {
                    byte secondDigit = (byte) (tmp - '0');
                    val = (byte) (firstDigit * 8 + secondDigit);
                    tmp = stm.read();
                    if (tmp >= '0' && tmp <= '7')
                    {
                        byte thirdDigit = (byte) (tmp - '0');
                        val = (byte) (firstDigit * 64 + secondDigit * 8 + thirdDigit);
                        stm.read();
                    }
                }
                stm.unget();
            }
        }
        while (depth != 0 && stm.eof() == false);
    }

    public static byte[] readLiteral(InputByteStream stm) throws IOException
            ,PDFParseException
    {

        byte[] literalBytes = new byte[16];
        int bytesread = 0;
        int depth = 1;
        do
        {
            int tmp = stm.read();
            // Unlike skipLiteral, ending before the closing parenthesis is an error.
            if (tmp == -1)
                throw new PDFParseException("EOF occured while reading a literal from content stream.");
            byte ch = (byte)tmp;
            if (ch == '(')
                depth++;
            else if (ch == ')')
                depth--;
            else if (ch == '\\')
            {
                ch = (byte) stm.read();
                // A backslash before LF, CR or CR LF is a line continuation and stores nothing.
                if (ch == '\n')
                    continue;
                if (ch == '\r')
                {
                    if (((byte) stm.read()) != '\n')
                        stm.unget();
                    continue;
                }
                // Escapes replace ch in place: octal digits here, then n, r, t, b, f and escaped (
                // ) \ below. Any other escaped byte is stored without its backslash, so \q stores
                // q.
                if (ch >= '0' && ch <= '7')
                {
                    ch -= '0';
                    byte tmp1 = (byte) stm.read();
                    if (tmp1 >= '0' && tmp1 <= '7')
                    {
                        // Up to three octal digits build one byte, wrapping past 255: \101 gives
                        // 65, and \777 gives 511, stored as 0xFF.
                        ch = (byte) ((ch * 8) + (byte) (tmp1 - '0'));
                        tmp1 = (byte) stm.read();
                        if (tmp1 >= '0' && tmp1 <= '7')
                        {
                            ch = (byte) ((ch * 8) + (byte) (tmp1 - '0'));
                            stm.read();
                        }
                    }
                    stm.unget();
                }
                else if (ch == 'n')
                    ch = (byte) '\n';
                else if (ch == 'r')
                    ch = (byte) '\r';
                else if (ch == 't')
                    ch = (byte) '\t';
                else if (ch == 'b')
                    ch = (byte) '\b';
                else if (ch == 'f')
                    ch = (byte) '\f';
                else if (ch == '(')
                    ch = (byte) '(';
                else if (ch == ')')
                    ch = (byte) ')';
                else if (ch == '\\')
                    ch = (byte) '\\';
            }
            if (bytesread == literalBytes.length)
            {
                byte[] newArray = new byte[literalBytes.length * 2];
                System.arraycopy(literalBytes, 0, newArray, 0, literalBytes.length);
                literalBytes = newArray;
            }
            // The ')' that brought depth to 0 is stored too, and nested parentheses stay in the
            // data.
            literalBytes[bytesread++] = ch;
        }
        while (depth != 0);
        // Dropping that last byte means input a(b)c) returns a(b)c.
        byte[] retval = new byte[bytesread - 1];
        for (int i = 0; i < bytesread - 1; i++)
            retval[i] = literalBytes[i];
        return retval;
    }

    static byte readHexDigit(InputByteStream stm) throws IOException
            ,PDFParseException
    {
        return getHex((byte) stm.read());
    }

    public static ASName readName(InputByteStream stm) throws IOException
            ,PDFParseException
    {
        // This per-thread buffer is overwritten by the next call in the same thread.
        byte[] bytes = (byte[]) buffers.get();
        int nread = 0;
        int ch = stm.read();
        while (isRegular((byte) ch))
        {
            if (ch == '#')
            {
                int b1 = readHexDigit(stm);
                int b2 = readHexDigit(stm);
                // The two digit values from getHex combine as high * 16 + low into one byte.
                ch = (byte)((b1 * 16) + b2);
            }
            bytes[nread++] = (byte) ch;
            // A name that reaches the 512-byte buffer size stops here, and its remaining bytes
            // stay in the stream.
            if (nread >= bytes.length)
                break;
            if(stm.eof())
                break;
            ch = stm.read();
        }
        // Only a non-regular terminator is returned to the stream. After a full buffer or end of
        // stream, ch was already stored.
        if( !isRegular( (byte)ch ))
            stm.unget();
        return ASName.getName(bytes, 0, nread);
    }

    public static void skipName(InputByteStream stm) throws IOException
            ,PDFParseException
    {
        int ch = stm.read();
        for (;;)
        {
            if (!isRegular((byte) ch))
                break;
            if (ch == '#')
            {
                // The two bytes after '#' are skipped unchecked, and no length limit applies.
                stm.read();
                stm.read();
            }
            if(stm.eof())
                break;
            ch = stm.read();
        }
        if( !isRegular( (byte)ch ))
            stm.unget();
    }

    public static ASNumber readNumber(byte ch, InputByteStream stm)
            throws PDFParseException, IOException
    {
        boolean seenDecimal = false;
        boolean signFound = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);

        // ch is the first byte, already read by the caller.
        if (ch == '-' || ch == '+')
        {
            signFound = true;
            baos.write(ch);
            ch = (byte) stm.read();
        }

        while (isDigit(ch))
        {
            baos.write(ch);
            if(stm.eof())
                break;
            ch = (byte) stm.read();
        }
        // The fraction is optional on either side of the point, so 5. and .5 both pass.
        if (ch == '.')
        {
            seenDecimal = true;
            baos.write(ch);
            if(!stm.eof())
            {
                ch = (byte) stm.read();
                while (isDigit(ch))
                {
                    baos.write(ch);
                    if(stm.eof())
                        break;
                    ch = (byte) stm.read();
                }
            }
        }

        // A regular non-digit right after the number is an error, except a '-' after a decimal
        // point. In that case the bytes up to whitespace are dropped, so 12.5-7 reads as 12.5.
        if ( isRegular(ch) && !isDigit(ch) )
        {
            if(!seenDecimal || ch != '-')
            {
                throw new PDFParseException("Expected a number at position - " + Long.toString( stm.getPosition() - 1 ) );
            }
            while( !isWhitespace(ch) )
            {
                if(stm.eof())
                    break;
                ch = (byte) stm.read();
            }
        }

        ASString tmpStr = new ASString(baos.toByteArray() );
        ASNumber retval = new ASNumber( tmpStr);
        // The byte that ended the number is given back unless it is regular, as when the stream
        // ended on a digit.
        if (!isRegular(ch) )
            stm.unget();
        return retval;
    }

    /**
     * Same scan as readNumber, without storing text, the '-' rule or the error.
     */
    public static void skipNumber(byte ch, InputByteStream stm)
            throws PDFParseException, IOException
    {
        if (ch == '-' || ch == '+')
            ch = (byte) stm.read();
        while (isDigit(ch))
        {
            if(stm.eof())
                break;
            ch = (byte) stm.read();
        }
        if (ch == '.' )
        {
            if(! stm.eof() )
            {
                ch = (byte) stm.read();
                while (isDigit(ch))
                {
                    if(stm.eof())
                        break;
                    ch = (byte) stm.read();
                }
            }
        }

        if (!isRegular(ch))
            stm.unget();
    }

    public static byte skipWhitespace(InputByteStream stm) throws IOException
    {
        byte ch = ' ';
        while (isWhitespace(ch) && !stm.eof())
        {
            ch = (byte) stm.read();
            // A % comment runs to the next CR or LF. That byte is consumed and replaced by a space
            // so the loop keeps going.
            if (ch == '%') // its a comment, skip till eol
            {
                while (ch != '\r' && ch != '\n' && !stm.eof())
                {
                    ch = (byte) stm.read();
                }
                ch = ' '; // set ch to a whitespace
            }
       }
        // The returned byte is already consumed, so the caller must handle it. It is a space if
        // the stream was already at its end.
        return ch;
    }

    static byte[] decodeHex(InputByteStream stm, int begin, int end,
            int nskipped) throws IOException, PDFParseException
    {
        // The digit count is end - begin - nskipped. Adding 1 before halving rounds an odd count
        // up, so 41A needs 2 bytes.
        byte[] retval = new byte[(end - begin - nskipped + 1) / 2];
        int cretval = 0;
        int tmp;
        byte d1;
        byte d2;
        stm.seek(begin);
        while (begin < end)
        {
            do
            {
                d1 = (byte) stm.read();
                begin++;
            }
            while (!isHexDigit(d1) &&  (begin < end));
            if (!isHexDigit(d1) )
                continue;

            d1 = getHex(d1);

            tmp = 0;

            // A missing second digit counts as 0, so 41A decodes to 41 A0. Whitespace between
            // digits is skipped, so 4 1 decodes to 41.
            if( begin < end )
            {
                do
                {
                    d2 = (byte) stm.read();
                    begin++;
                }
                while( (begin < end) && !isHexDigit(d2));
                if( isHexDigit(d2) )
                {
                   d2 = getHex(d2);
                   tmp = d2;
                }
            }
            retval[cretval++] = (byte) (d1* 16  + tmp ) ;
        }
        // Reading stopped at end, the offset of '>', so this step moves past the '>'.
        stm.seek( stm.getPosition() + 1 );
        byte[] newRet = new byte[cretval];
        if (cretval < retval.length)
        {
            for (int i = 0; i < cretval; i++)
                newRet[i] = retval[i];
        }
        else
        {
            newRet = retval;
        }
        return newRet;
    }

    public static long getEndObjPos(InputByteStream stream) throws IOException
    {
    	// Consumes the stream up to the match or to its end. -1 means not found.
    	int ch = stream.read();

    	while( ch != -1 )
    	{
    		// After a mismatch, ch keeps the breaking byte and is retested as a new start, so
    		// eendobj is still found.
    		if( ch == 'e' )
    		{
    			ch = stream.read();
    			if (ch == 'n')
    			{
    				ch = stream.read();
    				if (ch == 'd')
    				{
    					ch = stream.read();
    					if (ch == 'o')
    					{
    						ch = stream.read();
    						if (ch == 'b')
    						{
    							ch = stream.read();
    							if (ch == 'j')
    							{
    								// The position after 'j' minus 6 is the offset of the 'e': a
    								// match starting at 100 returns 100.
    								return stream.getPosition() - 6; // 6 chars we have encountered
    							}
    						}
    					}
    				}
    			}
    		}
    		else
    			ch = stream.read();
    	}
    	return -1; // return -1 if nothing found.
    }

    /**
     * Gives each thread its own 512-byte array on first use, so concurrent readName calls never
     * share one.
     */
    private static ThreadLocal buffers = new ThreadLocal() {
        // Override to create the Buffers
        protected synchronized byte[] allocateBuffer()
        {
           return new byte[512];
        }

        protected Object initialValue()
        {
            Object buffer = allocateBuffer();
            return buffer;
        }
    };
}
