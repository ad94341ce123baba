/*
 * Parses a channel count followed by that many channel descriptions into three parallel arrays,
 * filled when a getter finds the box's data stream available. The getters return those arrays
 * themselves, so a caller's edits change the arrays this box holds.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class ChannelDefinitionBox extends Jpeg2000Box {

    private int channelIndices[], channelTypes[], channelAssociations[];
    private int numberOfChannels;

    ChannelDefinitionBox(Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public int getNumberOfChannelDecriptions()
            throws IOException {
        lazilyPopulateFields();
        return numberOfChannels;
    }

    public int[] getChannelIndicesList()
            throws IOException {
        lazilyPopulateFields();
        return channelIndices;
    }

    public int[] getChannelTypeList()
            throws IOException {
        lazilyPopulateFields();
        return channelTypes;
    }

    public int[] getChannelAssociationList()
            throws IOException {
        lazilyPopulateFields();
        return channelAssociations;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException {
        InputByteStream is = boxInfo.getDataStream();
        if (is == null)
            return;
        try {
            // The count sizes all three arrays before any entry is read. A count of 0 yields empty
            // arrays and no further reads.
            numberOfChannels = Jpeg2000Utils.bytesToInteger(is, 2);
            channelIndices = new int[numberOfChannels];
            channelTypes = new int[numberOfChannels];
            channelAssociations = new int[numberOfChannels];
            // Each channel is stored as an index, a type and an association, in that order, so
            // position i in the three arrays describes one channel. A count of 2 reads six values.
            for (int i = 0; i < numberOfChannels; i++) {
                channelIndices[i] = Jpeg2000Utils.bytesToInteger(is, 2);
                channelTypes[i] = Jpeg2000Utils.bytesToInteger(is, 2);
                channelAssociations[i] = Jpeg2000Utils.bytesToInteger(is, 2);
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
