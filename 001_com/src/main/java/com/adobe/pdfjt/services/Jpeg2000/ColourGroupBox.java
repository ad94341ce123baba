/*
 * Collects the colour specification boxes nested in a colour group box. lazilyPopulateFields walks
 * the group's payload one child box at a time, wraps each child whose type is
 * colourSpecificationBox, skips the rest and then closes the group's stream. close closes the
 * collected list before the group's own stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * JPEG 2000 Colour Group Box
 *
 */
public class ColourGroupBox extends Jpeg2000Box {

    /**
     * List of Colour Specification Boxes
     */
    private Jpeg2000BoxesList<ColourSpecificationBox> colourSpecificationBoxes;

    /**
     * Constructor
     * @param boxInfo information about this Colour Group Box
     */
    ColourGroupBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    public Jpeg2000BoxesList<ColourSpecificationBox> getColourSpecificationBoxesList () throws IOException {
        lazilyPopulateFields();
        return colourSpecificationBoxes;
    }

    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            // A new list is built on each parse, so an earlier parse's boxes are replaced, not
            // appended to.
            colourSpecificationBoxes = new Jpeg2000BoxesList<ColourSpecificationBox>();
            Jpeg2000BoxInfo currentBoxInfo;
            while (stream.bytesAvailable() > 0) {
                // Building the box info reads the next child's header from the shared stream, and
                // the loop can only end if this moves the stream forward.
                currentBoxInfo = new Jpeg2000BoxInfo(stream);
                if (currentBoxInfo.getType() == Jpeg2000BoxType.colourSpecificationBox) {
                    colourSpecificationBoxes.add(new ColourSpecificationBox(currentBoxInfo));
                }
            }
        } finally {
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close () throws IOException {
        // The finally still closes the group's stream when closing the child list throws.
        try {
            if (colourSpecificationBoxes != null) {
                colourSpecificationBoxes.close();
            }
        } finally {
            this.boxInfo.closeDataStream();
        }
    }
}
