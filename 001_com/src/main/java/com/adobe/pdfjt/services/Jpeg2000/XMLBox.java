package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * Box whose content is the raw bytes of an XML document, captured lazily as a slice of the box
 * data stream.
 */
public class XMLBox extends Jpeg2000Box
{
    private InputByteStream data;

    /**
     * Explicit constructor
     */
    XMLBox (Jpeg2000BoxInfo bi) 
    {
        boxInfo = bi;
    }

    /**
     * Get the byte data which encodes the XML
     * @return is the byte data which encodes the XML
     * @exception IOException if an error occurs while getting the XML data    
     */
    public InputByteStream getData() throws IOException 
    {
        lazilyPopulateFields();
        if (data != null) {
            // Each caller gets a new slice of the stored stream rather than the stored stream
            // itself.
            return data.slice();
        } else {
            return null;
        }
    }

    @Override
    protected void lazilyPopulateFields() throws IOException 
    {
        InputByteStream bs = boxInfo.getDataStream();
        // With no data stream, data stays null and getData returns null.
        if (bs == null) return;
        try {
            data = bs.slice();
        } finally {
            boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException 
    {
        try {
            if (data != null) {
                data.close();
            }
        } finally {
            // The data stream is released even if closing the slice throws.
            boxInfo.closeDataStream();
        }
    }
}
