// Stand-in for com.adobe.internal.io.NullOutputStream (Adobe's internal I/O library, not served by
// any registry): an OutputStream that discards what is written.
package com.adobe.internal.io;

import java.io.OutputStream;

public class NullOutputStream extends OutputStream
{
    public NullOutputStream()
    {
    }

    public void write(int b)
    {
    }

    public void write(byte[] b, int off, int len)
    {
    }
}
