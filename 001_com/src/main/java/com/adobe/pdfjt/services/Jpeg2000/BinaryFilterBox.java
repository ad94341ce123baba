/*
 * Splits a box payload into a 16-byte filter-type slice and a data slice. lazilyPopulateFields
 * fills them when a getter runs and a data stream exists, and the getters hand out further slices
 * of those two.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class BinaryFilterBox extends Jpeg2000Box {

    private InputByteStream filterTypeStream, dataStream;

    BinaryFilterBox(Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public InputByteStream getFilterType()
            throws IOException {
        lazilyPopulateFields();
        return filterTypeStream != null ? filterTypeStream.slice() : null;
    }

    public InputByteStream getData()
            throws IOException {
        lazilyPopulateFields();
        return dataStream != null ? dataStream.slice() : null;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException {
        InputByteStream is = boxInfo.getDataStream();
        if (is == null)
            return;
        try {
            // the first 16 bytes hold the filter type, the rest is data
            filterTypeStream = is.slice(0L, 16L);
            // The data length is what remains after the type: a 40-byte payload gives 16 bytes of
            // type and 24 bytes of data.
            dataStream = is.slice(16L, is.bytesAvailable() - 16L);
        } finally {
            boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        // Nested finally blocks make each later close run even if an earlier one throws.
        try {
            if (filterTypeStream != null) {
                filterTypeStream.close();
            }
        } finally {
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } finally {
                boxInfo.closeDataStream();
            }
        }
    }
}
