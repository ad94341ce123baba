/*
 * Exposes the whole payload of a contiguous codestream box as one stream. lazilyPopulateFields
 * stores a slice of the box's data stream and then closes that data stream. getCompressedData
 * returns a further slice of the stored slice, and close closes the stored slice and then the
 * box's stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Contiguous codestream Box
 *
 */
public class ContiguousCodestreamBox extends Jpeg2000Box {

    /**
     * Information about ContiguousCodeStream Box
     */
    private InputByteStream compressedData;

    /**
     * Constructor
     * @param boxInfo information about this ContiguousCodestream Box
     */
    ContiguousCodestreamBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public InputByteStream getCompressedData () throws IOException {
        lazilyPopulateFields();
        return compressedData != null ? compressedData.slice() : null;
    }
    
    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            // From here on, getCompressedData and close work with this stored slice rather than
            // with the data stream.
            compressedData = stream.slice();
        } finally {
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        try {
            if (compressedData != null) {
                compressedData.close();
            }
        } finally {
            this.boxInfo.closeDataStream();
        }
    }
}
