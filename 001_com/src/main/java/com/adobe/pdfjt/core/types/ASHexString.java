/*
 * A string value kept as raw bytes and written as hexadecimal digits between angle brackets. The
 * int-array constructors convert the values through convertIntegersToBytes, using start and end
 * indices. The two-index form passes 0 and data.length - 1, so it covers the whole array. asString
 * decodes the bytes as UTF-16 when they begin with FE FF and as ISO-8859-1 otherwise, and toString
 * returns the same text.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.util.ByteOps;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ASHexString extends ASString {
    public ASHexString(byte[] bytes) {
        super(bytes);
    }

    public ASHexString(int[] data, int lowByte, int highByte) throws PDFInvalidParameterException {
        super(convertIntegersToBytes(data, 0, data.length - 1, lowByte, highByte));
    }

    public ASHexString(int[] data, int start, int end, int lowByte, int highByte) throws PDFInvalidParameterException {
        super(convertIntegersToBytes(data, start, end, lowByte, highByte));
    }

    public byte[] getHex() {
        return ByteOps.getHex(getBytes());
    }

    /**
     * Both write overloads emit '<', the hex digits from ByteOps.getHex, and then '>'. An
     * IOException from the stream becomes a PDFIOException.
     */
    public void write(OutputStream outputStream) throws PDFIOException {
        try {
            outputStream.write('<');
            outputStream.write(getHex());
            outputStream.write('>');
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public void write(OutputByteStream outputStream) throws PDFIOException {
        try {
            outputStream.write('<');
            outputStream.write(getHex());
            outputStream.write('>');
        } catch (IOException e) {
            throw new PDFIOException(e);
        }
    }

    public String asString()
    {
        String result;

        byte[] bytes = getBytes();
        try {
            // FE FF is the UTF-16 big-endian byte order mark. Java's UTF-16 decoder consumes it,
            // so it does not appear in the result. Any other bytes map one to one to characters
            // under ISO-8859-1.
            boolean hasBOM = (bytes.length >= 2 && bytes[0] == (byte)0xFE && bytes[1] == (byte)0xFF);

            result = new String(bytes, (hasBOM ? "UTF-16" : "ISO-8859-1"));
        } catch (UnsupportedEncodingException ex)
        {
            throw new RuntimeException("US-ASCII encoding not supported.", ex);
        }

        return result;
    }

    public String toString()
    {
        return asString();
    }
}
