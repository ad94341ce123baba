/*
 * Decodes a fixed 10-byte payload: four 2-byte values, then one byte-sized exponent for each
 * direction. The four values are the vertical numerator and denominator, followed by the
 * horizontal numerator and denominator. All six getters share the parse in lazilyPopulateFields,
 * which closes the box's stream in its finally block. The null stream left behind makes later
 * calls return the stored values without reading again. close has only that stream to release.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class DefaultDisplayResolutionBox extends Jpeg2000Box
{
    private int verticalDisplayGridResolutionNumerator;
    private int verticalDisplayGridResolutionDenominator;
    private int horizontalDisplayGridResolutionNumerator;
    private int horizontalDisplayGridResolutionDenominator;
    private byte verticalDisplayGridResolutionExponent;
    private byte horizontalDisplayGridResolutionExponent;

    DefaultDisplayResolutionBox (Jpeg2000BoxInfo boxInfo)
    {
        super();
        this.boxInfo = boxInfo;
    }

    /**
     * Like every getter here, this returns 0 if close ran before the first getter call, because
     * the parse then finds no stream.
     */
    public int getVerticalDisplayGridResolutionNumerator() throws IOException
    {
        lazilyPopulateFields();
        return this.verticalDisplayGridResolutionNumerator;
    }

    public int getVerticalDisplayGridResolutionDenominator() throws IOException
    {
        lazilyPopulateFields();
        return this.verticalDisplayGridResolutionDenominator;
    }

    public int getHorizontalDisplayGridResolutionNumerator() throws IOException
    {
        lazilyPopulateFields();
        return this.horizontalDisplayGridResolutionNumerator;
    }

    public int getHorizontalDisplayGridResolutionDenominator() throws IOException
    {
        lazilyPopulateFields();
        return this.horizontalDisplayGridResolutionDenominator;
    }

    public byte getVerticalDisplayGridResolutionExponent() throws IOException
    {
        lazilyPopulateFields();
        return this.verticalDisplayGridResolutionExponent;
    }

    public byte getHorizontalDisplayGridResolutionExponent() throws IOException
    {
        lazilyPopulateFields();
        return horizontalDisplayGridResolutionExponent;
    }

    protected void lazilyPopulateFields() throws IOException
    {
        InputByteStream data = this.boxInfo.getDataStream();
        if (data == null)
            return;
        try
        {
            // The four reads follow the payload order: vertical numerator, vertical denominator,
            // horizontal numerator, horizontal denominator. Reordering these lines would attach
            // values to the wrong getters.
            this.verticalDisplayGridResolutionNumerator = Jpeg2000Utils.bytesToInteger(data, 2);
            this.verticalDisplayGridResolutionDenominator = Jpeg2000Utils.bytesToInteger(data, 2);
            this.horizontalDisplayGridResolutionNumerator = Jpeg2000Utils.bytesToInteger(data, 2);
            this.horizontalDisplayGridResolutionDenominator = Jpeg2000Utils.bytesToInteger(data, 2);
            // The int from read() is cast to a signed byte, so an exponent byte of 254 is stored
            // as -2. The horizontal exponent is the next byte after this one.
            this.verticalDisplayGridResolutionExponent = (byte)data.read();
            this.horizontalDisplayGridResolutionExponent = (byte)data.read();
        }
        finally
        {
            this.boxInfo.closeDataStream();
        }
    }

    /**
     * No slices are kept by this class, so only the box's own stream needs closing.
     */
    protected void close() throws IOException
    {
        this.boxInfo.closeDataStream();
    }
}
