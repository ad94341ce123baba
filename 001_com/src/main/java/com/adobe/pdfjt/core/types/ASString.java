/*
 * Holds a PDF string as raw bytes, with a hash computed whenever the bytes are set and a char view
 * built lazily from big-endian byte pairs. Every constructor ends in setBytes, so the cached hash
 * always belongs to the stored bytes. The sources are raw bytes, a Java String via UTF8Support, a
 * CharsetEncoder or packed integers. Ordering and equality compare unsigned bytes, text comes from
 * PDFDocEncoding, and write emits the bytes as an escaped literal.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.core.util.UTF8Support;
import com.adobe.pdfjt.core.util.Utility;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

/**
 * <p>
 * ASString encapsulates a {@link java.lang.String} object as used in the PDF
 * specification.
 */
public class ASString extends ASObject implements Comparable
{
    /**
     * Returned directly by getBytes. hash is computed from it only in setBytes and chars is cached
     * on first use, so neither follows later changes made to this array.
     */
    private byte bytes[];
    private char chars[];
    private int  hash;

    public byte[] getBytes()
    {
        return bytes;
    }

    public char[] getChars()
    {
        if (chars == null)
        {
            // The length is halved, so an odd trailing byte is left out: 5 bytes give 2 chars.
            chars = new char[bytes.length / 2];
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = getChar(i * 2);
            }
        }
        return chars;
    }

    /**
     * i is a byte offset, not a char index. Bytes i and i+1 are masked to 0..255 and joined high
     * byte first, so 0x00 0x41 gives 'A'.
     */
    public char getChar(int i)
    {
        return (char) (((bytes[i] & 0xff) << 8) + (bytes[i + 1] & 0xff));
    }

    private void setBytes(byte[] newBytes)
    {
        bytes = newBytes;
        hash = hash(bytes, 0, bytes.length);
    }

    public ASString(byte[] newBytes)
    {
        setBytes(newBytes);
    }

    public ASString(String str)
    {
        setBytes(UTF8Support.toUTF8(str));
    }
    
    /**
     * @param str the string to encode
     * @param toEncoder the encoder used to convert the string to bytes
     * @throws PDFInvalidParameterException if the string cannot be encoded
     */
    public ASString(String str, CharsetEncoder toEncoder) throws PDFInvalidParameterException
    {
        
        CharBuffer inputBuf = CharBuffer.wrap(str.toCharArray());
        ByteBuffer outputBuf = null;
        try
        {
            outputBuf = toEncoder.encode(inputBuf);
        }
        catch (CharacterCodingException e)
        {
            // Unmappable or malformed input becomes PDFInvalidParameterException, keeping the
            // coding exception as its cause.
            throw new PDFInvalidParameterException("cannot encode string", e);
        }
        // encode returns a buffer at position zero that holds limit() bytes, so exactly that many
        // are copied rather than taking a backing array that may be longer.
        byte[] bytes = new byte[outputBuf.limit()];
        outputBuf.get(bytes, 0, outputBuf.limit());
        setBytes(bytes);
    }

    /**
     * @param stuffByteCount the number of bytes of stuffing to add to each integer.
     *
     */
    public ASString(int[] vals, int bytesToUse, int stuffByteCount) throws PDFInvalidParameterException
    {
        this(convertIntegersToBytes(vals, 0, vals.length - 1, bytesToUse, stuffByteCount));
    }

    /**
     * @param stuffByteCount the number of bytes of stuffing to add to each integer.
     *
     */
    public ASString(int[] vals, int firstIdx, int lastIdx, int bytesToUse, int stuffByteCount) throws PDFInvalidParameterException
    {
        this(convertIntegersToBytes(vals, firstIdx, lastIdx, bytesToUse, stuffByteCount));
    }

    /**
     * @param stuffByteCount the number of bytes of stuffing to add to each integer.
     *
     */
    protected static byte[] convertIntegersToBytes(int[] vals, int firstIdx, int lastIdx, int bytesToUse, int stuffByteCount) throws PDFInvalidParameterException
    {
        if ((bytesToUse < 1) || (bytesToUse > 4 ))
        {
            throw new PDFInvalidParameterException("Bytes to use must be from 1 to 4.");
        }
        // Each value takes stuffByteCount zero bytes, then bytesToUse data bytes. vals 0x1234 and
        // 0x56 with bytesToUse 2 and stuffByteCount 1 give 00 12 34 00 00 56. lastIdx = firstIdx -
        // 1 gives an empty array.
        byte[] retBytes = new byte[(lastIdx - firstIdx + 1) * (bytesToUse + stuffByteCount)];
        for (int currentVal = firstIdx; currentVal <= lastIdx; currentVal++)
        {
            int inc = (currentVal - firstIdx) * (stuffByteCount + bytesToUse);
            inc += stuffByteCount;
            for (int currentByte = bytesToUse; currentByte > 0; currentByte--)
            {
                // Only the low bytesToUse bytes are written, most significant first, so 0x1234
                // with bytesToUse 1 yields just 34.
                retBytes[inc++] = (byte)((vals[currentVal] >>> (8*(currentByte-1))) & 0xFF); 
            }
        }   
        return retBytes;
    }

    public String asString()
    {
    	return PDFDocEncoding.toAcrobatString(bytes);
    }
    
    public String toString()
    {
        return asString();
    }

    public int compareTo(Object obj)
    {
        if (!(obj instanceof ASString))
            throw new RuntimeException("Expected ASString");

        int ret = 0;
        byte[] bytes1 = getBytes();
        byte[] bytes2 = ((ASString) obj).getBytes();

        int len1 = bytes1.length;		//this object
        int len2 = bytes2.length;		//the argument
        int n = Math.min(len1, len2);

        for (int i = 0; i < n; i++)
        {
            if (bytes1[i] != bytes2[i])
            {
                // This is an unsigned difference, so 0x80 sorts after 0x7F although its signed
                // byte is negative.
                ret = (bytes1[i] & 0xff) - (bytes2[i] & 0xff);
                break;
            }
        }

        // With a common prefix the shorter array sorts first: 61 62 against 61 62 63 gives -1.
        if (ret == 0)
            ret = len1 - len2;

        return ret;
    }

    public boolean equals(ASString compareObj)
    {
        return compareTo(compareObj) == 0;
    }
    
    
    /**
     * Non-ASString arguments, null included, return false here, while compareTo would throw for
     * them.
     */
    public boolean equals(Object compareObj)
    {
    	if (this == compareObj)
    	{
    		return true;
    	}
        if (compareObj instanceof ASString)
        {
            return compareTo(compareObj) == 0;
        }
        else
        {
            return false;
        }
    }
    
    public int hashCode()
    {
        return hash;
    }

    /**
     * String-style hash over the given range of bytes.
     *
     **/
    private final static int hash(byte[] value, int offset, int count)
    {
        int h = 0;
        for (int i = 0; i < count; i++)
        {
            // Bytes are added signed, so 0xFF contributes -1. Identical arrays always hash alike,
            // matching equals.
            h = 31 * h + value[i + offset];
        }
        return h;
    }

    public int indexOf(byte[] byteSequence)
    {
        // The offset comes from Utility's KMP search, with the next array rebuilt from
        // byteSequence on every call.
        if( bytes == null )
            return -1;
        else
            return Utility.KMPFindFirst(byteSequence, Utility.ComputeKMPNextArray(byteSequence), bytes);
    }

    public int lastIndexOf(int c)
    {
        // Bytes are sign-extended before comparing, so 0xFF matches c = -1 but never 255. Scanning
        // backwards returns the highest match.
        for (int i = bytes.length - 1; i >= 0; i--)
            if (bytes[i] == c)
                return i;
        return -1;
    }

    public ASString substring(int beginIndex)
    {
        return substring(beginIndex, bytes.length);
    }

    public ASString substring(int beginIndex, int endIndex)
    {
        // Indices are clamped rather than rejected. An empty or inverted range returns null
        // instead of an empty ASString: substring(3, 3) is null, as is substring(n) for n at or
        // past the length.
        if (beginIndex < 0)
            beginIndex = 0;
        if (endIndex > bytes.length)
            endIndex = bytes.length;
        if (beginIndex >= endIndex)
            return null;

        byte[] newBytes = new byte[endIndex - beginIndex];
        System.arraycopy(bytes, beginIndex, newBytes, 0, endIndex - beginIndex);

        return new ASString(newBytes);
    }

    public ASString concat(ASString str)
    {
        // A null or empty argument returns this very object, not a copy.
        if (str == null || str.getBytes().length == 0)
            return this;

        byte[] newBytes = new byte[bytes.length + str.getBytes().length];
        byte[] strBytes = str.getBytes();

        System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
        System.arraycopy(strBytes, 0, newBytes, bytes.length, strBytes.length);

        return new ASString(newBytes);
    }

    /**
     * Writes this string to the output stream 's' as a literal string,
     * enclosed with parenthesis '(' and ')', escaping special characters.
     * <p>
     * It is assumed that the writing occurs at the correct location within 's'.
     *
     * @param s The {@link OutputByteStream} to write out this string to.
     *
     * @exception PDFIOException   All {@link OutputByteStream} I/O exceptions
     * 				    are encapsulated in PDFIOException.
     */
    public void write(OutputByteStream s) throws PDFIOException
    {
        try
        {
            // Open parenthesis ->
            s.write('(');

            for (int i = 0; i < bytes.length; i++)
            {
                byte c = bytes[i];
                // Check to see if it's \r\n, if so we write both characters escaped
                if ((c == '\r') && ((i + 1) < bytes.length) && (bytes[i + 1] == '\n'))
                {
                    s.write('\\');
                    s.write('r');
                    s.write('\\');
                    s.write('n');
                    i++;
                }
                else
                {
                    switch (c)
                    {
                        case '\n' :
                            s.write('\\');
                            s.write('n');
                            break;
                        case '\r' :
                            s.write('\\');
                            s.write('r');
                            break;
                        case '(' :
                            s.write('\\');
                            s.write('(');
                            break;
                        case ')' :
                            s.write('\\');
                            s.write(')');
                            break;
                        case '\\' :
                            s.write('\\');
                            s.write('\\');
                            break;
                        // All other bytes, non-printing ones included, go out unescaped.
                        default :
                            s.write(c);
                    }
                }
            }

            // Close parenthesis <-
            s.write(')');
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }
}
