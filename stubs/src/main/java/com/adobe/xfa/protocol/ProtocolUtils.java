// Stand-in for com.adobe.xfa.protocol.ProtocolUtils (the XFA forms engine of Adobe, not served by any
// registry): builds the boundary, sections and trailer of a multipart/form-data body (RFC 7578).
package com.adobe.xfa.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ProtocolUtils {

    /** A boundary: the given text, or a new random one when null. */
    public static byte[] mimeBoundary(String boundary) {
        String b = boundary != null ? boundary : "----XFABoundary" + UUID.randomUUID().toString().replace("-", "");
        return b.getBytes(StandardCharsets.US_ASCII);
    }

    /** One section: boundary line, Content-Disposition with name and file name, Content-Type, then the value. */
    public static byte[] mimeSection(byte[] boundary, byte[] name, byte[] file, byte[] type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "--");
        out.write(boundary, 0, boundary.length);
        write(out, "\r\nContent-Disposition: form-data");
        if (name != null) {
            write(out, "; name=\"");
            out.write(name, 0, name.length);
            write(out, "\"");
        }
        if (file != null) {
            write(out, "; filename=\"");
            out.write(file, 0, file.length);
            write(out, "\"");
        }
        write(out, "\r\n");
        if (type != null) {
            write(out, "Content-Type: ");
            out.write(type, 0, type.length);
            write(out, "\r\n");
        }
        write(out, "\r\n");
        if (value != null) {
            out.write(value, 0, value.length);
        }
        write(out, "\r\n");
        return out.toByteArray();
    }

    /** The closing boundary line. */
    public static byte[] mimeTrailer(byte[] boundary) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "--");
        out.write(boundary, 0, boundary.length);
        write(out, "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
