/*
 * Encodes strings as UTF-8 bytes and returns null for null input.
 */
package com.adobe.pdfjt.core.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class UTF8Support extends UTFSupport {
    private static Charset charset = Charset.forName(UTFSupport.UTF8);

    public static byte[] toUTF8(String s) {
        if (s == null) {
            return null;
        }
        ByteBuffer bBuf = charset.encode(s);
        // The backing array can be longer than the encoded bytes, so trailing zero bytes are
        // trimmed.
        byte[] ret = bBuf.array();
        return trimTrailingZeros(ret, false);
    }
}
