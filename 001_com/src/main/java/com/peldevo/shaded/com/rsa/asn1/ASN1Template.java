/*
 * Encodes a container array once with ASN1.derEncode and keeps the result, so callers can size a
 * buffer with derEncodeInit before copying the bytes out with derEncode.
 */
package com.peldevo.shaded.com.rsa.asn1;

/**
 * A template encoded in two steps: <code>derEncodeInit</code> encodes and returns the length,
 * <code>derEncode</code> then writes the encoding into a buffer.
 */
public class ASN1Template {

    private final ASN1Container[] containers;
    private byte[] encoding;

    public ASN1Template(ASN1Container[] containers) {
        this.containers = containers;
    }

    /** Encodes the template and returns the length of its encoding. */
    public int derEncodeInit() throws ASN_Exception {
        encoding = ASN1.derEncode(containers);
        return encoding.length;
    }

    /** Writes the encoding at offset and returns its length; encodes first if needed. */
    public int derEncode(byte[] out, int offset) throws ASN_Exception {
        // The cached encoding is reused; containers changed after the first encoding are seen only
        // after derEncodeInit is called again.
        if (encoding == null)
            derEncodeInit();
        if (out == null || offset < 0 || offset + encoding.length > out.length)
            throw new ASN_Exception("Output buffer is too small for the encoding.");
        System.arraycopy(encoding, 0, out, offset, encoding.length);
        return encoding.length;
    }
}
