/*
 * Treats the whole payload as an output ICC profile, stored as a slice on the first getter call,
 * after which the box's stream is closed. Each getter call returns slice() of the stored profile.
 * It returns null when close ran before any getter. close releases the stored profile, then the
 * stream in finally.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class GraphicsTechnologyStandardOutputBox extends Jpeg2000Box
{
    private InputByteStream outputICCProfile;
    
    GraphicsTechnologyStandardOutputBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public InputByteStream getOutputICCProfile() throws IOException
    {
        lazilyPopulateFields();
        return (this.outputICCProfile != null) ? this.outputICCProfile.slice() : null;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            this.outputICCProfile = data.slice();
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
            if (this.outputICCProfile != null)
                this.outputICCProfile.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
