/*
 * Encodes strings as UTF-16 bytes, using the ICU charset when its provider returns one and the JDK
 * charset otherwise.
 */
package com.adobe.pdfjt.pdf.utils;

import com.adobe.agl.charset.CharsetProviderICU;
import com.adobe.pdfjt.core.util.UTFSupport;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class UTF16Support extends UTFSupport {
    private static Charset icuCharset =new CharsetProviderICU().charsetForName("UTF-16");
    private static Charset fallbackCharset = java.nio.charset.Charset.forName("utf-16");
    public static byte[] toUTF16(final String input)
    {
        ByteBuffer buffer = null;
        if (icuCharset != null) {
            buffer = icuCharset.encode(input);
        } else {
            buffer = fallbackCharset.encode(input);
        }
        // array() exposes the whole backing array, which can run past the encoded bytes, and
        // trailing zeros are then trimmed from it.
        return trimTrailingZeros(buffer.array(), true);
     }
 
}
