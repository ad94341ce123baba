// Stand-in for com.adobe.internal.util.base64.ToBase64ByteWriter (Adobe's internal utility library,
// not served by any registry): a ByteWriter whose bytes reach another ByteWriter as Base64 text.
package com.adobe.internal.util.base64;

import com.adobe.internal.io.ByteArrayByteWriter;
import com.adobe.internal.io.ByteWriter;

import java.io.IOException;
import java.util.Base64;

/**
 * The bytes written are kept (and can be read back and written over, as a ByteWriter allows);
 * flush() and close() write the Base64 text (RFC 4648, no line breaks) of all of them from
 * position 0 of the target. close() also closes the target.
 */
public class ToBase64ByteWriter implements ByteWriter
{
    private final ByteWriter target;
    private final ByteArrayByteWriter plain = new ByteArrayByteWriter();

    public ToBase64ByteWriter(ByteWriter target)
    {
        this.target = target;
    }

    public int read(long position)
    {
        return plain.read(position);
    }

    public int read(long position, byte[] b, int offset, int length)
    {
        return plain.read(position, b, offset, length);
    }

    public long length()
    {
        return plain.length();
    }

    public void write(long position, int b) throws IOException
    {
        plain.write(position, b);
    }

    public void write(long position, byte[] b, int offset, int length) throws IOException
    {
        plain.write(position, b, offset, length);
    }

    public void flush() throws IOException
    {
        byte[] encoded = Base64.getEncoder().encode(plain.toByteArray());
        target.write(0, encoded, 0, encoded.length);
        target.flush();
    }

    public void close() throws IOException
    {
        flush();
        target.close();
    }
}
