/*
 * Reads a box whose payload starts with a 4-byte reference box type, followed by one nested box.
 * That nested box is kept as a FragmentListBox only when its header names that type. Both getters
 * call lazilyPopulateFields, which parses once and then closes the data stream. Because the stream
 * is then null, later calls return the cached fields without reading. close releases the nested
 * box before this box's own stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class CrossReferenceBox extends Jpeg2000Box
{
    private long referenceBoxType;
    private FragmentListBox fragmentListBox;

    CrossReferenceBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public long getReferenceBoxType() throws IOException
    {
        lazilyPopulateFields();
        return this.referenceBoxType;
    }
    public FragmentListBox getFragmentListBox() throws IOException
    {
        lazilyPopulateFields();
        return this.fragmentListBox;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        
        try
        {
            // The nested header is read from the position just past these 4 bytes. If its type
            // differs, fragmentListBox stays null.
            this.referenceBoxType = Jpeg2000Utils.bytesToLong(data, 4);

            Jpeg2000BoxInfo newBoxInfo = new Jpeg2000BoxInfo(data);
            if (newBoxInfo.getType() == Jpeg2000BoxType.fragmentListBox)
                this.fragmentListBox = new FragmentListBox(newBoxInfo);
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
    
    
    /**
     * The finally block releases this box's stream even when closing the child throws.
     */
    protected void close() throws IOException
    {
        try
        {
            if (this.fragmentListBox != null)
                this.fragmentListBox.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
