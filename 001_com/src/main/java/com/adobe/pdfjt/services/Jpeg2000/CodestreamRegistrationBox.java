/*
 * Reads a codestream registration payload from the box's data stream into two grid sizes and five
 * parallel lists, one entry per record. Each public getter first calls lazilyPopulateFields, which
 * reads from the stream given by the box info, fills the fields and closes that stream in a
 * finally block. close releases the same stream. When getDataStream returns null the parse is
 * skipped, and the fields keep what they held before, which on a fresh object is zero and null.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * JPEG 2000 Codestream Registration Box
 *
 */
public class CodestreamRegistrationBox extends Jpeg2000Box {

    /**
     * Information about Codestream Registration Box
     */
    private int horizontalGridSize;
    private int verticalGridSize;
    /**
     * The five lists are parallel: index i in each of them comes from the same six-byte record.
     */
    private ArrayList<Integer> codestreamNumbers;
    private ArrayList<Integer> horizontalResolutions;
    private ArrayList<Integer> verticalResolutions;
    private ArrayList<Integer> horizontalOffsets;
    private ArrayList<Integer> verticalOffsets;

    /**
     * Constructor
     * @param boxInfo information about this Codestream Registration Box
     */
    CodestreamRegistrationBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    /**
     * Every getter goes through lazilyPopulateFields before returning, so any call can throw
     * IOException.
     */
    public int getHorizontalGridSize () throws IOException {
        lazilyPopulateFields();
        return horizontalGridSize;
    }

    public int getVerticalGridSize () throws IOException {
        lazilyPopulateFields();
        return verticalGridSize;
    }

    public ArrayList<Integer> getCodestreamNumbersList () throws IOException {
        lazilyPopulateFields();
        return codestreamNumbers;
    }

    public ArrayList<Integer> getHorizontalResolutionsList () throws IOException {
        lazilyPopulateFields();
        return horizontalResolutions;
    }

    public ArrayList<Integer> getVerticalResolutionsList () throws IOException {
        lazilyPopulateFields();
        return verticalResolutions;
    }

    public ArrayList<Integer> getHorizontalOffsetsList () throws IOException {
        lazilyPopulateFields();
        return horizontalOffsets;
    }

    public ArrayList<Integer> getVerticalOffsetsList () throws IOException {
        lazilyPopulateFields();
        return verticalOffsets;
    }

    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            // The payload begins with two 2-byte grid sizes; everything after them is a run of
            // six-byte records.
            horizontalGridSize = Jpeg2000Utils.bytesToInteger(stream, 2);
            verticalGridSize = Jpeg2000Utils.bytesToInteger(stream, 2);
            codestreamNumbers = new ArrayList<Integer>();
            horizontalResolutions = new ArrayList<Integer>();
            verticalResolutions = new ArrayList<Integer>();
            horizontalOffsets = new ArrayList<Integer>();
            verticalOffsets = new ArrayList<Integer>();
            // Each record is 2 bytes of codestream number, then one byte each for the two
            // resolutions and the two offsets. A 16-byte payload leaves 12 bytes after the header,
            // which gives two entries per list.
            while (stream.bytesAvailable() > 0) {
                codestreamNumbers.add(Jpeg2000Utils.bytesToInteger(stream, 2));
                horizontalResolutions.add(Jpeg2000Utils.bytesToInteger(stream, 1));
                verticalResolutions.add(Jpeg2000Utils.bytesToInteger(stream, 1));
                horizontalOffsets.add(Jpeg2000Utils.bytesToInteger(stream, 1));
                verticalOffsets.add(Jpeg2000Utils.bytesToInteger(stream, 1));
            }
        } finally {
            // Closing in the finally releases the stream even when a read throws partway through a
            // record.
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        this.boxInfo.closeDataStream();
    }
}
