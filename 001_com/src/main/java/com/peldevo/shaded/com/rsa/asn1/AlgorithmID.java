/*
 * Skips over one encoded element by reading its header with Der.read.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * Helpers for encoded AlgorithmIdentifiers.
 */
public final class AlgorithmID {

    private AlgorithmID() {
    }

    /**
     * Returns the offset just after the element (such as an AlgorithmIdentifier) that starts at
     * offset. maxLen bounds the bytes that may be read, -1 for the rest of the buffer.
     */
    public static int findNextOffset(byte[] encoding, int offset, int maxLen) throws ASN_Exception {
        if (encoding == null)
            throw new ASN_Exception("Encoding is null.");
        // The limit never passes the buffer end: offset 10 and maxLen 20 in a 100-byte buffer give
        // 30, and maxLen -1 gives 100.
        int limit = maxLen < 0 ? encoding.length : Math.min(encoding.length, offset + maxLen);
        return offset + Der.read(encoding, offset, limit).totalLen;
    }
}
