/*
 * Parses a box holding a 2-byte count followed by a run of nested boxes. Only the nested boxes
 * typed as data entry URL boxes are kept, in a Jpeg2000BoxesList. Parsing happens on the first
 * getter call and closes the source stream afterwards. Each nested box receives only its header
 * and slice, and parses its own payload lazily. close closes the list, then this box's stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class DataReferenceBox extends Jpeg2000Box
{
    private int numberOfDataReferences;
    private Jpeg2000BoxesList<DataEntryURLBox> dataReferenceURLs;

    DataReferenceBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public int getNumberOfDataReferences() throws IOException
    {
        lazilyPopulateFields();
        return this.numberOfDataReferences;
    }
    public Jpeg2000BoxesList<DataEntryURLBox> getDataReferenceURLs() throws IOException
    {
        lazilyPopulateFields();
        return this.dataReferenceURLs;
    }
    
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            // The stored count is not checked against how many URL boxes the loop actually finds.
            this.numberOfDataReferences = Jpeg2000Utils.bytesToInteger(data, 2);

            this.dataReferenceURLs = new Jpeg2000BoxesList<DataEntryURLBox>();
            // Each Jpeg2000BoxInfo constructor moves data past one whole nested box, so the loop
            // ends when the payload is used up. A nested header claiming more bytes than remain
            // throws IOException, and boxes of other types are skipped.
            while (data.bytesAvailable() > 0)
            {
                Jpeg2000BoxInfo newBoxInfo = new Jpeg2000BoxInfo(data);
                if (newBoxInfo.getType() == Jpeg2000BoxType.dataEntryURLBox)
                    this.dataReferenceURLs.add(new DataEntryURLBox(newBoxInfo));
            }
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
            if (this.dataReferenceURLs != null)
                this.dataReferenceURLs.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
