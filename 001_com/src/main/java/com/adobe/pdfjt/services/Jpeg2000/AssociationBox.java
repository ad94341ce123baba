/*
 * Exposes a box's payload unparsed: getData returns a slice of the box's data stream, or null when
 * it has none, and close releases that stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class AssociationBox extends Jpeg2000Box {

    AssociationBox(Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public InputByteStream getData()
            throws IOException {
        lazilyPopulateFields();
        return boxInfo.getDataStream() != null ? boxInfo.getDataStream().slice() : null;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException {
    }

    @Override
    protected void close() throws IOException {
        boxInfo.closeDataStream();
    }
}
