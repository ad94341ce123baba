/*
 * Holds one name and stream pair from an XFA array, as built by the array's iterator. The
 * constructor rejects a null name or stream, and equals and hashCode use both fields, so two
 * packets match only when both match.
 */
package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFStream;

/**
 * XFA packet for the PDF/XFA packet stream array.
 */
public class PDFXFAPacket
{
    
    private final ASString packetName;
    private final PDFStream dataStream;
    
    /**
     * Creates a new XFA packet with a given name and stream.
     * 
     */
    PDFXFAPacket(ASString packetName, PDFStream dataStream) 
    		throws PDFInvalidParameterException
    {
        // Both checks run before any field is set, so a packet never holds a null name or stream;
        // equals and hashCode rely on this.
        if (packetName == null)
        {
            throw new PDFInvalidParameterException("XFA Packet name can't be null");
        }
        if (dataStream == null)
        {
            throw new PDFInvalidParameterException("XFA Data Stream can't be null");
        }
        
        this.packetName = packetName;
        this.dataStream = dataStream;
    }

    public ASString getPacketName()
    {
        return packetName;
    }
    
    public PDFStream getDataStream()
    {
        return dataStream;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PDFXFAPacket))
        {
            return false;
        }

        PDFXFAPacket p = (PDFXFAPacket) obj;

        if (!this.packetName.equals(p.packetName) ||
            !this.dataStream.equals(p.dataStream))
        {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode()
    {
        // XOR of both hashes keeps equal packets hashing equally.
        return this.packetName.hashCode() ^ this.dataStream.hashCode();
    }
}
