/*
 * Encodes and decodes OBJECT IDENTIFIER content octets, where each subidentifier is big-endian
 * base 128 with the top bit set on all groups but the last. The first subidentifier holds the
 * first two arcs. Malformed input throws Asn1DecodeException on both paths.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * The content octets of OBJECT IDENTIFIER values: arcs in base 128, the first two arcs
 * combined as 40 * first + second.
 */
public final class CbcRandom
{
    private CbcRandom()
    {
    }

    /**
     * Decodes object identifier content octets into its arcs.
     *
     * @param content the buffer
     * @param offset where the content starts
     * @param length its length
     * @return the arcs
     * @throws Asn1DecodeException if the content is malformed
     */
    public static long[] decode(byte[] content, int offset, int length)
    {
        // The first pass sizes the result: each byte with the top bit clear ends one
        // subidentifier, and the first subidentifier gives two arcs, so count starts at 1.
        int count = 1;
        for (int i = 0; i < length; i++) {
            if ((content[offset + i] & 0x80) == 0) {
                count++;
            }
        }
        // Empty content, or a last byte that still has the continuation bit set, leaves the final
        // arc unfinished.
        if (length == 0 || (content[offset + length - 1] & 0x80) != 0) {
            throw new Asn1DecodeException("Truncated Object Identifier.");
        }
        long[] arcs = new long[count];
        int arc = 1;
        long value = 0;
        for (int i = 0; i < length; i++) {
            int b = content[offset + i] & 0xFF;
            // A group of 0x80 at the start of a subidentifier adds a leading zero, which is not
            // the minimal encoding.
            if (value == 0 && b == 0x80) {
                throw new Asn1DecodeException("Non-minimal Object Identifier arc.");
            }
            // A value that already uses the top 8 bits is refused, so the next 7-bit shift cannot
            // push bits past the sign bit of the long.
            if ((value >>> 56) != 0) {
                throw new Asn1DecodeException("Object Identifier arc too large.");
            }
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                if (arc == 1) {
                    // First subidentifier 42 gives arcs 1 and 2. For 85, which is at least 80, the
                    // first arc is 2 and the second is 85 - 80 = 5.
                    long first = value < 80 ? value / 40 : 2;
                    arcs[0] = first;
                    arcs[1] = value - first * 40;
                    arc = 2;
                } else {
                    arcs[arc] = value;
                    arc++;
                }
                value = 0;
            }
        }
        return arcs;
    }

    /**
     * Encodes arcs as object identifier content octets.
     *
     * @param arcs at least two arcs; the first 0, 1 or 2, the second below 40 unless the first
     *            is 2
     * @return the content octets
     * @throws Asn1DecodeException if the arcs are not a valid object identifier
     */
    public static byte[] encode(long[] arcs)
    {
        // Only arcs that decode back the same way are allowed; for example 0.40 would encode as
        // 40, which decodes as 1.0.
        if (arcs.length < 2 || arcs[0] < 0 || arcs[0] > 2 || arcs[1] < 0
            || (arcs[0] < 2 && arcs[1] >= 40)) {
            throw new Asn1DecodeException("Invalid Object Identifier arcs.");
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // For example, 1.2 becomes the single subidentifier 42.
        writeArc(out, arcs[0] * 40 + arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            if (arcs[i] < 0) {
                throw new Asn1DecodeException("Negative Object Identifier arc.");
            }
            writeArc(out, arcs[i]);
        }
        return out.toByteArray();
    }

    private static void writeArc(java.io.ByteArrayOutputStream out, long value)
    {
        // The scan starts at the highest 7-bit group a long can reach and drops empty groups. For
        // 300 it stops at shift 7 and writes 0x82 then 0x2C.
        int shift = 63;
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) (0x80 | ((value >>> shift) & 0x7F)));
        }
        // The last group keeps its top bit clear to end the subidentifier, so a zero value writes
        // a single 0x00.
        out.write((int) (value & 0x7F));
    }
}
