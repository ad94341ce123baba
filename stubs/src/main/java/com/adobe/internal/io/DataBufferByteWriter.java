// Stand-in for com.adobe.internal.io.DataBufferByteWriter (Adobe's internal I/O library, not served
// by any registry): a java.awt.image.DataBuffer whose elements live in a ByteWriter, so the pixels of
// a large raster need not be held in the Java heap.
package com.adobe.internal.io;

import java.awt.image.DataBuffer;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * One bank. Elements of TYPE_BYTE take one byte, TYPE_USHORT and TYPE_SHORT two, TYPE_INT four,
 * most significant byte first. An I/O failure of the writer is thrown as UncheckedIOException,
 * since the DataBuffer methods declare none.
 */
public class DataBufferByteWriter extends DataBuffer
{
    private final ByteWriter writer;
    private final int elementSize;

    public DataBufferByteWriter(ByteWriter writer, int dataType, int size)
    {
        super(dataType, size);
        this.writer = writer;
        switch (dataType)
        {
            case TYPE_BYTE:
                elementSize = 1;
                break;
            case TYPE_USHORT:
            case TYPE_SHORT:
                elementSize = 2;
                break;
            case TYPE_INT:
                elementSize = 4;
                break;
            default:
                throw new IllegalArgumentException("Unsupported data type " + dataType);
        }
    }

    public ByteWriter getByteWriter()
    {
        return writer;
    }

    @Override
    public int getElem(int bank, int i)
    {
        try
        {
            long pos = (long) (offsets[bank] + i) * elementSize;
            int v = 0;
            for (int k = 0; k < elementSize; k++)
            {
                int b = writer.read(pos + k);
                v = (v << 8) | (b < 0 ? 0 : b);
            }
            if (dataType == TYPE_SHORT)
            {
                v = (short) v;
            }
            return v;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void setElem(int bank, int i, int val)
    {
        try
        {
            long pos = (long) (offsets[bank] + i) * elementSize;
            for (int k = elementSize - 1; k >= 0; k--)
            {
                writer.write(pos + k, val & 0xff);
                val >>>= 8;
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
