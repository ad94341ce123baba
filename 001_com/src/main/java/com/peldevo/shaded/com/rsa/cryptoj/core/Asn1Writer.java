/*
 * Extends DerWriter as the writer handed to values, and builds the identifier and definite-length
 * octets shared by writeHeader and encodedLength. `header` packs the tag class and constructed bit
 * into the first octet. It uses the high-tag-number form for tag numbers from 31 up, and the long
 * length form for lengths from 128 up.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The writer that {@link Asn1Codec} hands to values to encode themselves, plus the header
 * encoding helpers. Tags are in the form made by {@link Asn1Codec#makeTag(int, int)}: class in
 * bits 29 and 30, number in bits 0 to 28.
 */
public class Asn1Writer extends DerWriter
{
    public Asn1Writer(OutputStream out)
    {
        super(out);
    }

    /**
     * The identifier and definite length octets of an element.
     */
    static byte[] header(boolean constructed, int tag, long length)
    {
        if (length < 0) {
            throw new IllegalArgumentException("Negative length: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(8);
        int first = (Asn1Codec.getTagClass(tag) << 6) | (constructed ? 0x20 : 0);
        int number = Asn1Codec.getTagNumber(tag);
        // Tag number 200 is too large for five bits, so the first octet ends in 0x1F. The loop
        // below stops at shift 7 and writes 0x81, then 0x48 follows.
        if (number < 0x1F) {
            out.write(first | number);
        } else {
            out.write(first | 0x1F);
            int shift = 28;
            // Skips leading zero groups, so that no 0x80 padding octet starts the number.
            while (shift > 0 && (number >>> shift) == 0) {
                shift -= 7;
            }
            for (; shift > 0; shift -= 7) {
                out.write(0x80 | ((number >>> shift) & 0x7F));
            }
            out.write(number & 0x7F);
        }
        if (length < 0x80) {
            out.write((int) length);
        } else {
            // n counts the significant octets of the length: 300 needs 2 and is written as 0x82
            // 0x01 0x2C.
            int n = 0;
            for (long v = length; v != 0; v >>>= 8) {
                n++;
            }
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write((int) (length >>> (8 * i)));
            }
        }
        return out.toByteArray();
    }

    /**
     * Writes the identifier and definite length octets of an element into a buffer.
     */
    public static void writeHeader(boolean constructed, int tag, long length, ByteBuffer buffer)
    {
        buffer.put(header(constructed, tag, length));
    }

    /**
     * The length of a whole element: header plus content.
     *
     * @param tag the tag
     * @param length the content length
     * @return the encoded length
     */
    public static long encodedLength(int tag, long length)
    {
        // The constructed flag does not change the header's size, so false serves for any element.
        return header(false, tag, length).length + length;
    }
}
