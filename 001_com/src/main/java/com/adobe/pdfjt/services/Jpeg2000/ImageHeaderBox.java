/*
 * Decodes a fixed 14-byte image header in this order: 4-byte height, 4-byte width, 2-byte
 * component count, a bits-per-component byte, then three 1-byte fields. Every getter relies on the
 * same lazy parse. It runs once, because closing the stream in finally leaves boxInfo without one,
 * so later calls just return the fields. close releases the stream only.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class ImageHeaderBox extends Jpeg2000Box
{
    private long height;
    private long width;
    private int numberOfComponents;
    private byte bitsPerComponent;
    private int compressionType;
    private int colourSpaceUnknown;
    private int intellectualProperty;

    ImageHeaderBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    /**
     * Like the other getters, this returns 0 when close ran before the first getter call.
     */
    public long getHeight() throws IOException
    {
        lazilyPopulateFields();
        return this.height;
    }
    public long getWidth() throws IOException
    {
        lazilyPopulateFields();
        return this.width;
    }
    public int getNumberOfComponents() throws IOException
    {
        lazilyPopulateFields();
        return this.numberOfComponents;
    }
    public byte getBitsPerComponent() throws IOException
    {
        lazilyPopulateFields();
        return this.bitsPerComponent;
    }
    public int getCompressionType() throws IOException
    {
        lazilyPopulateFields();
        return this.compressionType;
    }
    public int getColourSpaceUnknown() throws IOException
    {
        lazilyPopulateFields();
        return this.colourSpaceUnknown;
    }
    public int getIntellectualProperty() throws IOException
    {
        lazilyPopulateFields();
        return this.intellectualProperty;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        
        try
        {
            // Height is read before width. Swapping these two lines would exchange the dimensions.
            this.height = Jpeg2000Utils.bytesToLong(data, 4);
            this.width = Jpeg2000Utils.bytesToLong(data, 4);
            this.numberOfComponents = Jpeg2000Utils.bytesToInteger(data, 2);
            // Kept as a raw signed byte without further decoding. For example, a byte of 0x87 is
            // stored as -121.
            this.bitsPerComponent = (byte)data.read();
            // The last three fields each take one byte, so the payload read ends 14 bytes in.
            this.compressionType = Jpeg2000Utils.bytesToInteger(data, 1);
            this.colourSpaceUnknown = Jpeg2000Utils.bytesToInteger(data, 1);
            this.intellectualProperty = Jpeg2000Utils.bytesToInteger(data, 1);
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
    
    
    protected void close() throws IOException
    {
        this.boxInfo.closeDataStream();
    }
}
