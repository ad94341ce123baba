/*
 * Represents the contentType attribute, which holds the contents octets of one OID. It copies them
 * on the way in and out, and its value encoding rebuilds an OID element from them.
 */
package com.peldevo.shaded.com.rsa.certj.cert.attributes;

import java.util.Arrays;

/**
 * The PKCS #9 contentType attribute (1.2.840.113549.1.9.3); its value is a content type OID.
 */
public class ContentType extends X501Attribute {

    /** contentType 1.2.840.113549.1.9.3 (contents octets) */
    public static final byte[] CONTENT_TYPE_OID =
        {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09, 0x03};

    private byte[] contentType;

    public ContentType() {
    }

    /** An attribute naming the content type given by len OID contents octets at offset. */
    public ContentType(byte[] contentType, int offset, int len) {
        // Copies len bytes from offset; the caller's array is not kept.
        this.contentType = Arrays.copyOfRange(contentType, offset, offset + len);
    }

    /** The content type OID (contents octets), or null. */
    public byte[] getContentType() {
        // Returns a copy, so callers cannot change the stored OID.
        return contentType == null ? null : contentType.clone();
    }

    @Override
    public int getAttributeType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getOID() {
        return CONTENT_TYPE_OID.clone();
    }

    @Override
    protected byte[] getValueEncoding() {
        if (contentType == null)
            return null;
        // The value is tag 06, one length octet, then the contents. A nine-octet OID gives 06 09,
        // eleven bytes in all.
        byte[] out = new byte[contentType.length + 2];
        out[0] = 0x06;
        out[1] = (byte) contentType.length;
        System.arraycopy(contentType, 0, out, 2, contentType.length);
        return out;
    }
}
