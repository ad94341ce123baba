// Stand-in for com.adobe.internal.io.stream.SkippingOutputStream (Adobe's internal I/O library, not
// served by any registry): an OutputStream that can step over bytes that were written to its target
// by other means.
package com.adobe.internal.io.stream;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SkippingOutputStream extends OutputStream
{
    /** Moves the write position count bytes forward. */
    public abstract void skip(long count) throws IOException;
}
