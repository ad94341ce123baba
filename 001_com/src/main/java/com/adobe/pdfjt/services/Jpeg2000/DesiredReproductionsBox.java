/*
 * Scans a box payload made of nested boxes and keeps the first one typed as a graphics technology
 * standard output box. The scan runs only on the first getter call. The finally block closes the
 * stream, and the resulting null stream makes later calls return the stored child, or null if none
 * matched. close releases that child before this box's own stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class DesiredReproductionsBox extends Jpeg2000Box
{
    private GraphicsTechnologyStandardOutputBox graphicsTechnologyStandardOutputBox;

    DesiredReproductionsBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public GraphicsTechnologyStandardOutputBox getGraphicsTechnologyStandardOutputBox() throws IOException
    {
        lazilyPopulateFields();
        return this.graphicsTechnologyStandardOutputBox;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        
        try
        {
            // Each header construction moves data past one whole nested box, so other types are
            // skipped without parsing their contents.
            while (data.bytesAvailable() > 0)
            {
                Jpeg2000BoxInfo newBoxInfo = new Jpeg2000BoxInfo(data);
                if (newBoxInfo.getType() == Jpeg2000BoxType.graphicsTechStandardOutputBox)
                {
                    this.graphicsTechnologyStandardOutputBox = new GraphicsTechnologyStandardOutputBox(newBoxInfo);
                    // Any boxes after the first match are left unread.
                    break;
                }
            }
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
    
    /**
     * The finally block releases this box's stream even if closing the child throws.
     */
    protected void close() throws IOException
    {
        try
        {
            if (this.graphicsTechnologyStandardOutputBox != null)
                this.graphicsTechnologyStandardOutputBox.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
