/*
 * Parses a signature box payload in this order: a 1-byte signature type, a 1-byte pointer type, an
 * optional pair of 8-byte values, and the remaining bytes as signature data. All getters share a
 * one-time parse that closes the box's stream afterwards, and later calls return the cached
 * fields. The offset and length are built as BigInteger from raw bytes. getSignatureData hands out
 * a slice of the stored data per call. close releases that stored slice, then the stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.math.BigInteger;

public class DigitalSignatureBox extends Jpeg2000Box
{
    private int signatureType;
    private int sourcePointerType;
    private BigInteger sourceDataOffset;
    private BigInteger sourceDataLength;
    private InputByteStream signatureData;

    DigitalSignatureBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    /**
     * Returns 0 here, and null from the object getters, if close ran before the first getter call.
     */
    public int getSignatureType() throws IOException
    {
        lazilyPopulateFields();
        return this.signatureType;
    }
    public int getSourcePointerType() throws IOException
    {
        lazilyPopulateFields();
        return this.sourcePointerType;
    }
    public BigInteger getSourceDataOffset() throws IOException
    {
        lazilyPopulateFields();
        return this.sourceDataOffset;
    }

    public BigInteger getSourceDataLength() throws IOException
    {
        lazilyPopulateFields();
        return this.sourceDataLength;
    }

    public InputByteStream getSignatureData() throws IOException
    {
        lazilyPopulateFields();
        return (this.signatureData != null) ? this.signatureData.slice() : null;
    }

    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            this.signatureType = Jpeg2000Utils.bytesToInteger(data, 1);
            this.sourcePointerType = Jpeg2000Utils.bytesToInteger(data, 1);
            
            // Only pointer type 1 carries an offset and length, read as
            // two 8-byte fields. Any other value leaves both null.
            if (this.sourcePointerType == 1)
            {
                // 8-byte offset and length are read as BigInteger
                byte[] buffer = new byte[8];
                // The same buffer is reused for the length read below. Each BigInteger is built
                // before the next read overwrites the buffer, and the BigInteger constructor does
                // not keep the array.
                data.read(buffer);
                // The bytes are taken as a big-endian two's-complement number. For example, 00 00
                // 00 00 00 00 01 0A gives 266, and a first byte of 0x80 or higher gives a negative
                // value.
                BigInteger bigIntOffset = new BigInteger(buffer);
                this.sourceDataOffset = bigIntOffset;
                
                data.read(buffer);
                BigInteger bigIntLength = new BigInteger(buffer);
                this.sourceDataLength = bigIntLength;
                
            }
            // The signature data starts 2 bytes into the payload, or 18 bytes in when the pointer
            // type is 1. It runs to the payload end.
            this.signatureData = data.slice(data.getPosition(), data.bytesAvailable());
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
            if (this.signatureData != null)
                this.signatureData.close();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
}
