// Stand-in for com.adobe.internal.io.InputStreamByteReader (Adobe's internal I/O library, not served
// by any registry): a ByteReader over the bytes of an InputStream, read in full at construction.
package com.adobe.internal.io;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamByteReader extends ByteArrayByteReader
{
    public InputStreamByteReader(InputStream in) throws IOException
    {
        super(in.readAllBytes());
    }
}
