/*
 * Reads or skips the body of a PDF literal string whose opening parenthesis has already been
 * consumed, counting nested parentheses until the matching close. readLiteralString decodes
 * backslash escapes into a growing byte array and returns the bytes without the final delimiter.
 * skipLiteralString only tracks the balance and steps over each escaped byte. Both stop early when
 * the input reports end of stream.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.io.IOException;

final class CosLiteralString
{
    static byte[] readLiteralString(CosDocument doc, InputByteStream in, long end) throws PDFCosParseException, PDFIOException,
            PDFSecurityException
    {
        try
        {
            // Starts at 1 because the caller has already read the opening parenthesis; unescaped
            // '(' and ')' raise and lower it, and the loop ends when it reaches 0.
            int parenBalance = 1;
            byte[] bytes = new byte[16];
            int bytesRead = 0;
            do
            {
                // With corrupt-object skipping enabled, reaching the end offset before the string
                // closes yields null instead of reading past the object.
                if (doc.getOptions().skipCorruptObjects() && in.getPosition() >= end)
                {
                    return null;
                }

                byte b = (byte) in.read();
                if (b == '(')
                {
                    parenBalance++;
                }
                else if (b == ')')
                {
                    parenBalance--;
                }
                else if (b == '\\')
                {
                    // The escaped byte replaces the backslash. Escaped parentheses are handled in
                    // this branch, so they never change parenBalance, and an unknown escape such
                    // as \q keeps the q and drops the backslash.
                    b = (byte) in.read();

                    // The following are escape sequence in a
                    // literal string "\n \r \t \b \f \( \) \\
                    // An end-of-line marker preceded by a backslash is not
                    // consider to be part of the string
                    if (b == '\n')
                    {
                        // A continue inside a do-while jumps to the loop condition, so a
                        // backslash-newline line continuation adds no byte.
                        continue;
                    }
                    else if (b == '\r')
                    {
                        // A "\<CR><LF>" pair represents a single escaped EOLN
                        // marker
                        byte c = (byte) in.read();
                        if (c != '\n')
                        {
                            // A lone CR after the backslash is also a continuation; the byte read
                            // after it is pushed back so it is read again as string content.
                            in.unget();
                        }
                        continue;
                    }
                    // An octal (\ddd) escape sequence specifies a single
                    // character with the
                    // corresponding encoding.
                    else if (b >= '0' && b <= '7')
                    {
                        // Up to three octal digits are taken, and the first non-octal byte read is
                        // pushed back by the unget below. Example: \101 gives 1*64+0*8+1=65 ('A'),
                        // and \12 gives 1*8+2=10.
                        byte firstDigit = (byte) (b - 0x30);
                        b = firstDigit;
                        byte next = (byte) in.read();
                        if (next >= '0' && next <= '7')
                        {
                            byte secondDigit = (byte) (next - 0x30);
                            next = (byte) in.read();
                            if (next >= '0' && next <= '7')
                            {
                                byte thirdDigit = (byte) (next - 0x30);
                                b = (byte) (firstDigit * 0x40 + secondDigit * 0x08 + thirdDigit);
                                // Reads one extra byte so that the unget below leaves the stream
                                // just after the third digit.
                                in.read(); // read beyond this
                            }
                            else
                            {
                                b = (byte) (firstDigit * 0x08 + secondDigit);
                            }
                        }
                        in.unget();
                    }
                    else if (b == 'n')
                    {
                        b = '\n';

                    }
                    else if (b == 'r')
                    {
                        b = '\r';
                    }
                    else if (b == 't')
                    {
                        b = '\t';
                    }
                    else if (b == 'b')
                    {
                        b = '\b';
                    }
                    else if (b == 'f')
                    {
                        b = '\f';
                    }
                    else if (b == '(')
                    {
                        b = '(';
                    }
                    else if (b == ')')
                    {
                        b = ')';
                    }
                    else if (b == '\\')
                    {
                        b = '\\';
                    }
                }

                // grow the buffer when it is full
                if (bytesRead == bytes.length)
                {
                    // Doubles the capacity, so the 16-byte array grows to 32, then 64 and so on as
                    // needed.
                    byte[] newBytes = new byte[bytes.length * 2];
                    System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
                    bytes = newBytes;
                }

                bytes[bytesRead++] = b;
            }
            while (parenBalance != 0 && in.eof() == false);

            // drop the closing delimiter
            byte[] ret = new byte[bytesRead - 1];
            // The last stored byte is the matching ')', so it is left out of the result.
            System.arraycopy(bytes, 0, ret, 0, bytesRead - 1);

            return ret;
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }

    /**
     * Skips the byte after a backslash without decoding it, which is enough to keep escaped
     * parentheses out of the balance count.
     */
    static void skipLiteralString(InputByteStream in) throws IOException
    {

        int parenBalance = 1;
        do
        {
            byte b = (byte) in.read();
            if (b == '(')
            {
                parenBalance++;
            }
            else if (b == ')')
            {
                parenBalance--;
            }
            else if (b == '\\')
            {
                // skip the next character. A '\' in the string forces
                // the next character to be be taken "literally"
                b = (byte) in.read();
            }
        }
        while (parenBalance != 0 && in.eof() == false);
    }
}
