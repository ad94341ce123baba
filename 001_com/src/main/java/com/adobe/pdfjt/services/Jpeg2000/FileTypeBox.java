/*
 * Reads a file type payload: a 4-byte brand, a 4-byte minor version, then zero or more 4-byte
 * entries collected into the compatibility list. All getters share a one-time parse that closes
 * the box's stream, after which they return the stored values.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.util.ArrayList;

public class FileTypeBox extends Jpeg2000Box
{
    private long brand;
    private long minorVersion;
    private ArrayList<Long> compatibilityList;

    FileTypeBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public long getBrand() throws IOException
    {
        lazilyPopulateFields();
        return this.brand;
    }
    public long getMinorVersion() throws IOException
    {
        lazilyPopulateFields();
        return this.minorVersion;
    }
    public ArrayList<Long> getCompatibilityList() throws IOException
    {
        lazilyPopulateFields();
        return this.compatibilityList;
    }
    
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        
        try
        {
            this.brand = Jpeg2000Utils.bytesToLong(data, 4);
            this.minorVersion = Jpeg2000Utils.bytesToLong(data, 4);
            
            // The list is created only when bytes remain after the first 8. So an 8-byte payload
            // leaves getCompatibilityList returning null, not an empty list.
            if (data.bytesAvailable() > 0)
                this.compatibilityList = new ArrayList<Long>();
            
            // Entries are read in 4-byte steps until nothing is left. For example, a 16-byte
            // payload yields two entries.
            while (data.bytesAvailable() > 0)
                this.compatibilityList.add(Jpeg2000Utils.bytesToLong(data, 4));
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
