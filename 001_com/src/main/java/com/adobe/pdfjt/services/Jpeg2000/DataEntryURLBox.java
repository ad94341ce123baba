/*
 * Reads a box payload made of a 1-byte version, a 3-byte flag field and a location that takes all
 * remaining bytes. The getters share a one-time parse that closes the box's stream afterwards, so
 * later calls skip reading and return what was stored. If close runs before any getter, the
 * getters return 0 and null.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class DataEntryURLBox extends Jpeg2000Box
{
    private int versionNumber;
    private int flag;
    private InputByteStream location;

    DataEntryURLBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public int getVersionNumber() throws IOException
    {
        lazilyPopulateFields();
        return this.versionNumber;
    }
    public int getFlag() throws IOException
    {
        lazilyPopulateFields();
        return this.flag;
    }
    public InputByteStream getLocation() throws IOException
    {
        lazilyPopulateFields();
        // Hands out slice() of the stored location, not the field itself. It is null when no
        // stream was present on the first call.
        return (this.location != null) ? this.location.slice() : null;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            this.versionNumber = Jpeg2000Utils.bytesToInteger(data, 1);
            this.flag = Jpeg2000Utils.bytesToInteger(data, 3);
            // The location is taken after the version and flag reads, so it starts at the fifth
            // payload byte and runs to the payload end.
            this.location = data.slice(data.getPosition(), data.bytesAvailable());
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
    
    
    protected void close() throws IOException
    {
        try
        {
            if (this.location != null)
                this.location.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
