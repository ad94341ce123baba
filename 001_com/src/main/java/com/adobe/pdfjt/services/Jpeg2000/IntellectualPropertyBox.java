/*
 * Holds a box's whole payload as an uninterpreted slice, taken on the first getData call, after
 * which the box's stream is closed. Later calls get slice() of the stored data, or null when no
 * stream was present on the first call. close releases the stored slice and then the stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * Utility class abstracting Jpeg2000 data
 *
 */
public class IntellectualPropertyBox extends Jpeg2000Box
{
    private InputByteStream data;

    IntellectualPropertyBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public InputByteStream getData() throws IOException
    {
        lazilyPopulateFields();
        return (this.data != null) ? this.data.slice() : null;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        
        try
        {
            this.data = data.slice();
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
            if (this.data != null)
                this.data.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
