/*
 * Holds one bit-depth byte per component, read from the whole box payload when a getter finds a
 * data stream available.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.util.ArrayList;

public class BitsPerComponentBox extends Jpeg2000Box {
    private ArrayList<Byte> bitDepths;

    BitsPerComponentBox(Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public ArrayList<Byte> getBitDepthsList()
            throws IOException {
        lazilyPopulateFields();
        return bitDepths;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException {
        InputByteStream is = boxInfo.getDataStream();
        if (is == null)
            return;
        try {
            bitDepths = new ArrayList<Byte>();
            while (is.bytesAvailable() > 0) {
                // Adds one entry per remaining byte, so a 3-byte payload gives 3 entries. The cast
                // keeps the raw byte, so 0x87 reads as -121.
                bitDepths.add((byte) is.read());
            }
        } finally {
            boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        boxInfo.closeDataStream();
    }
}
