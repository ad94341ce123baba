/*
 * Parses BER element headers to find where the contents and the whole element end, and builds DER
 * elements from an identifier and contents. read returns a new instance whose fields describe one
 * element, while length, tlv and concat are static builders for the encoders.
 */
package com.peldevo.shaded.com.rsa.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Reading and writing of identifier and length octets. A header read from a buffer is kept in
 * the fields of an instance.
 */
final class Der {

    /** The first identifier octet. */
    int identifier;
    /** Offset of the element. */
    int start;
    /** Offset of the contents octets. */
    int contentStart;
    /** Length of the contents octets (for an indefinite length, up to the end-of-contents). */
    int contentLen;
    /** Length of the whole element, end-of-contents octets included. */
    int totalLen;

    private Der() {
    }

    /** Reads the element at offset; limit is the end of the enclosing contents. */
    static Der read(byte[] buf, int offset, int limit) throws ASN_Exception {
        // The element must start before limit, and limit must lie within the buffer.
        if (buf == null || offset < 0 || offset >= limit || limit > buf.length)
            throw new ASN_Exception("Not enough data to read a BER element.");
        Der d = new Der();
        d.start = offset;
        int pos = offset;
        d.identifier = buf[pos++] & 0xFF;
        // Tag numbers of 31 and up use extra octets, each with bit 0x80 set except the last;
        // identifier keeps only the first octet.
        if ((d.identifier & 0x1F) == 0x1F) {
            // high tag number form: skip the tag number octets
            while (true) {
                if (pos >= limit)
                    throw new ASN_Exception("Truncated BER identifier.");
                if ((buf[pos++] & 0x80) == 0)
                    break;
            }
        }
        if (pos >= limit)
            throw new ASN_Exception("Truncated BER length.");
        int first = buf[pos++] & 0xFF;
        if (first < 0x80) {
            d.contentLen = first;
            d.contentStart = pos;
            // Short form: 04 03 gives contentStart offset+2 and totalLen 2+3 = 5.
            d.totalLen = pos - offset + first;
        } else if (first == 0x80) {
            // Indefinite length is allowed only on constructed elements, whose children are walked
            // until an end-of-contents pair 00 00 is found.
            if ((d.identifier & 0x20) == 0)
                throw new ASN_Exception("Indefinite length on a primitive BER element.");
            d.contentStart = pos;
            int p = pos;
            while (true) {
                if (p + 1 >= limit)
                    throw new ASN_Exception("Missing end-of-contents octets.");
                if (buf[p] == 0 && buf[p + 1] == 0)
                    break;
                // Each child is read recursively, so zero bytes inside a child are not taken for
                // the end-of-contents octets.
                p += read(buf, p, limit).totalLen;
            }
            d.contentLen = p - pos;
            // The 2 end-of-contents octets count in totalLen but not in contentLen.
            d.totalLen = p + 2 - offset;
        } else {
            int n = first & 0x7F;
            // Long form takes up to 4 length octets; 81 85 gives n 1 and length 133, with the
            // contents starting after the 3 header octets.
            if (n > 4 || pos + n > limit)
                throw new ASN_Exception("Invalid BER length.");
            long len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (buf[pos++] & 0xFF);
            // The long accumulator keeps a 4-octet length from going negative before this check.
            if (len > limit - pos)
                throw new ASN_Exception("BER length runs past the end of the data.");
            d.contentLen = (int) len;
            d.contentStart = pos;
            d.totalLen = pos - offset + (int) len;
        }
        if (d.contentStart + d.contentLen > limit)
            throw new ASN_Exception("BER length runs past the end of the data.");
        return d;
    }

    /** The length octets for len. */
    static byte[] length(int len) {
        if (len < 0x80)
            return new byte[] {(byte) len};
        int n = 0;
        // Counts the octets needed: for 300 (0x012C) the loop runs twice, so n is 2.
        for (int v = len; v != 0; v >>>= 8)
            n++;
        byte[] out = new byte[n + 1];
        out[0] = (byte) (0x80 | n);
        // Fills from the last octet backwards, giving 82 01 2C for 300.
        for (int i = n; i > 0; i--, len >>>= 8)
            out[i] = (byte) len;
        return out;
    }

    /** identifier, length and contents. */
    static byte[] tlv(int identifier, byte[] contents) {
        byte[] len = length(contents.length);
        byte[] out = new byte[1 + len.length + contents.length];
        out[0] = (byte) identifier;
        System.arraycopy(len, 0, out, 1, len.length);
        System.arraycopy(contents, 0, out, 1 + len.length, contents.length);
        return out;
    }

    static byte[] concat(Iterable<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null parts, such as absent optional elements returned by encode, are skipped.
        for (byte[] part : parts)
            if (part != null)
                out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
