// Stand-in for com.adobe.internal.io.SimpleByteWriterFactory (Adobe's internal I/O library, not
// served by any registry): keeps every writer in memory.
package com.adobe.internal.io;

public class SimpleByteWriterFactory implements ByteWriterFactory
{
    public SimpleByteWriterFactory()
    {
    }

    public ByteWriter getByteWriter(Longevity longevity, EncryptionStatus encryption, Fixed fixed, long size)
    {
        if (size > Integer.MAX_VALUE - 8)
        {
            throw new IllegalArgumentException("Size too large for memory: " + size);
        }
        return new ByteArrayByteWriter(size > 0 ? (int) size : 0);
    }
}
