package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;

final class PdfParseUtils
{
    /**
     * Reads bytes up to CR, LF or end of stream and returns them without the terminator. A CR
     * followed by LF counts as one line end, so both are consumed and the next read starts on the
     * following line.
     */
    static String readLine(final InputByteStream in) throws IOException
    {
        final StringBuilder sb = new StringBuilder();

        int b = (byte) in.read();
        while ((b != '\r') && (b != '\n') && (b != -1)) {
            sb.append((char) b);
            b = in.read();
        }
        if (b == '\r') {
            final int b2 = peekByte(in);
            if ((b2 == '\n') || (b2 == -1)) {
                in.read();
            }
        }

        return sb.toString();
    }

    // Returns true if b is '\r' or '\n'; false otherwise
    static boolean isEolByte(final byte b)
    {
        return ((b == '\r') || (b == '\n')) ? true : false;
    }

    // Finds the offset of the %%EOF marker by backtracking from the end of the
    // stream; the stream position is restored afterwards
    static long findEofOffset(final InputByteStream in)
    throws PDFCosParseException, IOException
    {
        // The search seeks near the end of the stream, so the caller's position is saved here and
        // restored after.
        final long origPosn = in.getPosition();
        final long eofOffset = searchEofOffset(in);
        in.seek(origPosn);

        return eofOffset;
    }

    // Actually does the backtracking for findEofOffset()
    private static long searchEofOffset(final InputByteStream in)
    throws PDFCosParseException, IOException
    {
        //
        // Backtrack from the end of the stream (at most 1024 bytes) to find
        // the %%EOF marker
        //
        final long inputLength = in.length();
        // The window is the last 1024 bytes, or the whole stream if it is shorter. For example, a
        // 300-byte stream gives a 300-byte window read from offset 0.
        final int pos = inputLength >= 1024 ? 1024 : (int) inputLength;
        final byte[] buf = new byte[pos];
        long bufOffset = 0L;
        int i = pos;
        in.seek(inputLength - pos);
        in.read(buf, 0, pos);
        final int[] eofCode = {
            '%', '%', 'E', 'O', 'F'
        };

        // Scans the window backwards, one byte at a time, trying to match "%%EOF" from its last
        // letter to its first.
        while (i >= eofCode.length - 1) {
            final int ximN = i;
            --i;
            if (buf[i] == eofCode[4]) {
                --i;
                if (buf[i] != eofCode[3]) {
                    continue;
                }
                --i;
                if (buf[i] != eofCode[2]) {
                    continue;
                }
                --i;
                if (buf[i] != eofCode[1]) {
                    continue;
                }
                --i;
                if (buf[i] != eofCode[0]) {
                    continue;
                }
                // i is the window index of the first '%', so this is its absolute offset. For
                // example, with length 5000, a 1024-byte window and i = 1000: 5000 - 24 = 4976.
                return inputLength - (pos - i);
            }
            if (bufOffset != 0L || ximN - i != 1 || !ByteOps.isWhitespace(buf[i])) {
                bufOffset += ximN - i;
            }
        }

        // Thrown when the marker is not within the last 1024 bytes.
        throw new PDFCosParseException("could not find %%EOF");
    }

    // Reads the number that precedes the %%EOF marker by backtracking from it
    static long readStartXrefOffset(final InputByteStream in)
    throws PDFCosParseException, IOException
    {
        final long eofOffset = searchEofOffset(in);

        // Steps backwards from just before %%EOF over any non-digit bytes, such as the line end
        // after the offset, until it reaches the last digit.
        long posn = eofOffset - 1;
        in.seek(posn);
        byte b = (byte) in.read();
        while (!(ByteOps.isDigit(b)))
        {
            posn--;
            in.seek(posn);
            b = (byte) in.read();
        }

        long xrefOffset = 0;
        long place = 1;
        // Digits are read right to left, so each one gets the next power of ten. "1234" reads 4,
        // 3, 2, 1, giving 4 + 30 + 200 + 1000. Unlike findEofOffset, this leaves the stream
        // position moved.
        while (ByteOps.isDigit(b))
        {
            final long digit = b - '0';

            xrefOffset += (digit) * place;
            place = place * 10;

            posn--;
            in.seek(posn);
            b = (byte) in.read();
        }

        return xrefOffset;
    }

    // Reads the next byte in the stream and returns it, unconsuming the stream
    static int peekByte(final InputByteStream in) throws IOException
    {
        // At end of stream nothing was consumed, so nothing is pushed back.
        final int b = in.read();
        if (b != -1) {
            in.unget();
        }
        return b;
    }

    // Returns the byte read from the specified offset
    static int readByteAt(final InputByteStream in, long offset)
    throws IOException
    {
        final long origPosn = in.getPosition();

        in.seek(offset);
        final int b = in.read();
        in.seek(origPosn);

        return b;
    }

    // Parses a PDF Number
    static Number parseNumber(final InputByteStream in,
                              byte b,
                              final boolean checkStartChar)
    throws PDFCosParseException, IOException
    {
        // b is the first byte, already read by the caller. Parses an optional sign, integer digits
        // and an optional fraction. The result is an Integer when it fits, a Long otherwise, and a
        // Double whenever a '.' appears: "5." gives 5.0.
        int sign = 1;
        long beforeDecPt = 0L;
        long afterDecPt = 0L;
        boolean isReal = false;
        long scaleFactor = 1L;

        // Check for sign
        if (b == '-') {
            sign = -1;
            b = (byte) in.read();
        }
        if (b == '+') {
            sign = 1;
            b = (byte) in.read();
        }

        // With checkStartChar set, a number such as ".5" is rejected because its first byte after
        // the sign is not a digit. Without it, ".5" parses.
        if (checkStartChar && (!ByteOps.isDigit(b))) {
            in.unget();
            throw new PDFCosParseException("Expected number. Only " +
                                           (char) b + "is present");
        }

        // Parse the digits that come before the decimal point
        while (ByteOps.isDigit(b)) {
            beforeDecPt = (beforeDecPt * 10) + (b - 48);
            b = (byte) in.read();
        }

        // Parse the digits that come after the decimal point
        if (b == '.') {
            isReal = true;
            b = (byte) in.read();

            while (ByteOps.isDigit(b)) {
                afterDecPt = (afterDecPt * 10) + (b - 48);
                scaleFactor *= 10;
                b = (byte) in.read();
            }
        }

        // Return protocol-specified number object
        Number num = null;
        if (!isReal)
        {
            if ((beforeDecPt >= Integer.MIN_VALUE) &&
                    (beforeDecPt <= Integer.MAX_VALUE))
            {
                num = (int) beforeDecPt * sign;
            }
            else
            {
                num = beforeDecPt * sign;
            }
        }
        else
        {
            // The fraction digits are scaled by 10 per digit read, so leading zeros are kept. For
            // "1.05": after = 5, scale = 100, giving 1.05.
            final double tmp = beforeDecPt + (double) afterDecPt / scaleFactor;
            num = new Double(tmp * sign);
        }

        // A number must end at whitespace or a delimiter. A regular character right after it, as
        // in "12a", is an error. Otherwise the terminator is pushed back for the caller.
        if (ByteOps.isRegular(b)) {
            throw new PDFCosParseException("Unexpected character at position "
                                           + Long.toString(in.getPosition() - 1));
        } else {
            in.unget();
        }

        return num;
    }

    // Reads the next maxLength characters in the stream and returns them as a
    // string
    static String readChars(final InputByteStream in, final int maxLength)
    throws IOException
    {
        final StringBuilder sb = new StringBuilder();
        // One byte beyond the string is read, so the final unget leaves the position just after
        // the last returned character. With maxLength 0 the position does not move and "" is
        // returned.
        byte b = (byte) in.read();

        int i = 0;
        for (; i < maxLength; ++i)
        {
            sb.append((char) b);
            b = (byte) in.read();
        }

        in.unget();

        return sb.toString();
    }

    // Returns the maxLength number of characters starting at the specified
    // offset
    static String readCharsAt(final InputByteStream in,
                              final int maxLength,
                              final long offset)
    throws IOException
    {
        final StringBuilder sb = new StringBuilder();
        // The position is restored afterwards, so the extra byte read past the string has no
        // effect.
        final long origPosn = in.getPosition();

        in.seek(offset);
        byte b = (byte) in.read();

        int i = 0;
        for (; i < maxLength; ++i)
        {
            sb.append((char) b);
            b = (byte) in.read();
        }

        in.seek(origPosn);

        return sb.toString();
    }

    // Returns true if tag is present starting at the specified offset; false
    // otherwise
    static boolean matchesAt(final InputByteStream in,
                             final String tag,
                             final long offset)
    throws IOException
    {
        final String s = readCharsAt(in, tag.length(), offset);
        return s.equals(tag);
    }

    // Returns true if tag is present in the stream as the next set of
    // characters; false otherwise
    static boolean matchesNext(final InputByteStream in, final String tag)
            throws IOException
    {
        // Consumes tag.length() bytes whether or not they match.
        return readChars(in, tag.length()).equals(tag);
    }

    // Returns true if the next byte is the specified byte value; false otherwise
    static boolean nextByteEquals(final InputByteStream in, final byte value)
            throws IOException
    {
        // Consumes the byte even when it does not match.
        final byte b = (byte) in.read();
        return (b == value);
    }

    // Returns true if the current position in the stream is preceded by an EOL
    // indicator; false otherwise
    static boolean isPrecededByEol(final InputByteStream in) throws IOException
    {
        final long origOffset = in.getPosition();
        // Looks at the byte before the current position, then restores the position.
        in.seek(origOffset - 1);
        final byte prevByte = (byte) peekByte(in);
        in.seek(origOffset);

        return ((prevByte == '\n') || (prevByte == '\r'));
    }

    // If there's an EOL indicator immediately after the current offset, skip
    // past it and return true; false otherwise
    static boolean skipEol(final InputByteStream in) throws IOException
    {
        final byte b = (byte) peekByte(in);

        // A lone CR or a CR LF pair counts as one line end. The seek steps over the byte that was
        // only peeked.
        if (b == '\r')
        {
            in.seek(in.getPosition() + 1);
            if ((byte) peekByte(in) == '\n')
            {
                in.seek(in.getPosition() + 1);
            }

            return true;
        }

        else if (b == '\n')
        {
            in.seek(in.getPosition() + 1);
            return true;
        }

        return false;
    }

    // Advances the current offset to the next non-white space character
    static void skipWhitespace(final InputByteStream in) throws IOException
    {
        // Each read in the condition consumes a byte, including the first non-whitespace one,
        // which is why the position is stepped back below.
        while ((!in.eof()) && ByteOps.isWhitespace((byte) in.read()))
        {
            //
            // No statements necessary. In the while condition, we advance the
            // stream to the next non-white space character
            //
        }

        if (!in.eof())
        {
            //
            // Unconsume the non-white space character that we might've
            // consumed while checking for the white space characters
            //
            in.seek(in.getPosition() - 1);
        }
    }
}
