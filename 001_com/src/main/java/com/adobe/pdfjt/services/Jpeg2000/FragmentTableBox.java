/*
 * Finds the first nested fragment list box inside this box's payload and exposes it. The scan runs
 * once, on the first getter call. The finally block closes this box's stream, and the null stream
 * makes later calls return the stored child, or null if none was found. close closes the child,
 * then the stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class FragmentTableBox  extends Jpeg2000Box
{
    private FragmentListBox fragmentList;

    FragmentTableBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public FragmentListBox getFragmentList() throws IOException
    {
        lazilyPopulateFields();
        return this.fragmentList;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            // Each header construction skips one whole nested box. Boxes that don't match are
            // passed over, and the loop stops at the first match.
            while (data.bytesAvailable() > 0)
            {
                Jpeg2000BoxInfo newBoxInfo = new Jpeg2000BoxInfo(data);
                if (newBoxInfo.getType() == Jpeg2000BoxType.fragmentListBox)
                {
                    this.fragmentList = new FragmentListBox(newBoxInfo);
                    break;
                }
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
            if (this.fragmentList != null)
                this.fragmentList.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
