/*
 * Reads a fixed-layout record of capture grid resolution: the vertical numerator and denominator,
 * the horizontal numerator and denominator, then a vertical and a horizontal exponent. Every
 * getter first calls lazilyPopulateFields and then returns the matching field, which stays 0 until
 * a data stream is available.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class CaptureResolutionBox extends Jpeg2000Box {

    private int verticalNumerator, verticalDenominator, horizontalNumerator, horizontalDenominator;
    private byte verticalExponent, horizontalExponent;

    CaptureResolutionBox(Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public int getVerticalCaptureGridResolutionNumerator() throws IOException {
        lazilyPopulateFields();
        return verticalNumerator;
    }

    public int getVerticalCaptureGridResolutionDenominator() throws IOException {
        lazilyPopulateFields();
        return verticalDenominator;
    }

    public int getHorizontalCaptureGridResolutionNumerator() throws IOException {
        lazilyPopulateFields();
        return horizontalNumerator;
    }

    public int getHorizontalCaptureGridResolutionDenominator() throws IOException {
        lazilyPopulateFields();
        return horizontalDenominator;
    }

    public byte getVerticalCaptureGridResolutionExponent() throws IOException {
        lazilyPopulateFields();
        return verticalExponent;
    }

    public byte getHorizontalCaptureGridResolutionExponent() throws IOException {
        lazilyPopulateFields();
        return horizontalExponent;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException {
        InputByteStream is = boxInfo.getDataStream();
        if (is == null)
            return;
        try {
            // All the reads share one stream, so their order decides which value lands in which
            // field, and reordering these lines would misassign the values.
            verticalNumerator = Jpeg2000Utils.bytesToInteger(is, 2);
            verticalDenominator = Jpeg2000Utils.bytesToInteger(is, 2);
            horizontalNumerator = Jpeg2000Utils.bytesToInteger(is, 2);
            horizontalDenominator = Jpeg2000Utils.bytesToInteger(is, 2);
            // Each exponent is a single byte cast to a signed byte, so 0xFE is returned as -2.
            verticalExponent = (byte) is.read();
            horizontalExponent = (byte) is.read();
        } finally {
            // The box's stream is closed even when a read throws.
            boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        boxInfo.closeDataStream();
    }
}
