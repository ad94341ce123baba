/*
 * Decodes a fragment table: a 2-byte count followed by that many records. Each record is an 8-byte
 * offset, a 4-byte length and a 2-byte data reference index, 14 bytes in all. The three arrays are
 * parallel, so index i in each belongs to the same record. Getters trigger a one-time parse that
 * closes the stream. They then return the stored arrays themselves, so changes made by a caller
 * are seen by later callers.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.math.BigInteger;

public class FragmentListBox extends Jpeg2000Box
{
    private int numberOfFragments;
    private BigInteger[] offsetsList;
    private long[] lengthsOfFragments;
    private int[] dataReferencesList;

    FragmentListBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    public int getNumberOfFragments() throws IOException
    {
        lazilyPopulateFields();
        return this.numberOfFragments;
    }
    public BigInteger[] getOffsetsList() throws IOException
    {
        lazilyPopulateFields();
        return this.offsetsList;
    }
    public long[] getLengthsOfFragments() throws IOException
    {
        lazilyPopulateFields();
        return this.lengthsOfFragments;
    }
    public int[] getDataReferencesList() throws IOException
    {
        lazilyPopulateFields();
        return this.dataReferencesList;
    }
    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            // The arrays are sized from this count before any record is read. A count of 0 gives
            // empty arrays and no further reads.
            this.numberOfFragments = Jpeg2000Utils.bytesToInteger(data, 2);

            this.offsetsList = new BigInteger[this.numberOfFragments];
            this.lengthsOfFragments = new long[this.numberOfFragments];
            this.dataReferencesList = new int[this.numberOfFragments];

            // One buffer serves every offset, and each BigInteger is built before the next pass
            // overwrites it. A count of 2 means 2 + 2 × 14 = 30 payload bytes are read.
            byte[] buffer = new byte[8];
            for (int i = 0; i < this.numberOfFragments; i++)
            {
                // 8-byte offset is read as BigInteger
                data.read(buffer);
                BigInteger bigIntOffset = new BigInteger(buffer);
                this.offsetsList[i] = bigIntOffset;
                // The length and data reference follow the offset in that order, read from the
                // current position. These lines must stay in file-layout order.
                this.lengthsOfFragments[i] = Jpeg2000Utils.bytesToLong(data, 4);
                this.dataReferencesList[i] = Jpeg2000Utils.bytesToInteger(data, 2);
            }
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }
    
    protected void close() throws IOException
    {
        this.boxInfo.closeDataStream();
    }
}
