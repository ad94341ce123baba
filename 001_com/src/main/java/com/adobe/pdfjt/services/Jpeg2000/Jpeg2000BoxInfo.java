/*
 * Reads one box header from a stream and cuts the box's payload out as its own slice, leaving the
 * source stream just past the box. Box classes keep one of these and parse from getDataStream.
 * closeDataStream closes the slice and drops it, so a null stream marks the box as consumed. A
 * length of 0 means the box runs to the end of the stream, and a length of 1 means an 8-byte
 * extended length follows the type.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class Jpeg2000BoxInfo
{
    private long length;
    private Jpeg2000BoxType type;
    private long extendedLength;
    private InputByteStream dataStream;

    Jpeg2000BoxInfo(InputByteStream data) throws IOException
    {
        this.length = 0l;
        this.extendedLength = 0l;
        
        int currentSize = 0;
        this.length = Jpeg2000Utils.bytesToLong(data, 4);
        currentSize += 4;
        
        // Lengths 0 and 1 are special markers. Lengths 2 through 7 are rejected because a plain
        // header alone takes 8 bytes.
        if (this.length < 0 || (this.length > 1 && this.length < 8))
            throw new IOException("box length invalid");
        
        this.type = Jpeg2000BoxType.getInstance(data);
        currentSize += 4;

        // currentSize is 8 here, so with 100 bytes left after the header, length becomes 108 and
        // the data length 100.
        if (this.length == 0)
            this.length = data.bytesAvailable() + currentSize;
        
        if (this.length == 1)
        {
            this.extendedLength = Jpeg2000Utils.bytesToLong(data, 8);
            currentSize += 8;
            if (this.extendedLength < 0l)
                throw new IOException("very long file.");
        }
        
        // For example, a length of 20 gives 20 - 8 = 12 bytes of data. A length of 1 with an
        // extended length of 40 gives 40 - 16 = 24. An extended length below 16 makes the result
        // negative, which is rejected.
        long dataLength = getBoxEnd() - getHeaderSize();
        if (dataLength < 0 || dataLength > data.bytesAvailable())
            throw new IOException("box length invalid");
        
        this.dataStream = data.slice(data.getPosition(), dataLength);
        // Skipping past the payload lets callers walk sibling boxes by constructing headers one
        // after another.
        data.seek(data.getPosition() + dataLength);
    }
    
    public long getLength()
    {
        return this.length;
    }
    public Jpeg2000BoxType getType()
    {
        return this.type;
    }
    public long getExtendedLength()
    {
        return this.extendedLength;
    }
    
    InputByteStream getDataStream()
    {
        return this.dataStream;
    }
    
    /**
     * Setting the field to null is what makes each box's later lazilyPopulateFields calls return
     * early.
     */
    void closeDataStream() throws IOException
    {
        if (this.dataStream != null)
            this.dataStream.close();
        this.dataStream = null;
    }
    
    long getBoxEnd()
    {
        if (this.length == 1)
            return this.extendedLength;
        return this.length;
    }
    
    int getHeaderSize()
    {
        int headerSize = 8;
        if (this.length == 1)
            headerSize += 8;
        return headerSize;
    }
}
