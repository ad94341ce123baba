/*
 * Acts as a container box. lazilyPopulateFields walks the nested boxes in this box's payload,
 * builds a typed box object for each recognized child and keeps it in the field for its type. The
 * getters return those fields, or null when no such child was found. Callers need no set-up call,
 * since every getter runs the walk before reading its field. close tears down every child held and
 * then this box's own stream.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

public class CodestreamHeaderBox extends Jpeg2000Box {
    /**
     * Each field keeps the last child of its type met in the payload, so a later child of the same
     * type replaces an earlier one.
     */
    private LabelBox labelBox;
    private ImageHeaderBox imageHeaderBox;
    private BitsPerComponentBox bitsPerComponentBox;
    private PaletteBox paletteBox;
    private ComponentMappingBox componentMappingBox;
    private ROIDescriptionBox roiDescriptionBox;
    private IntellectualPropertyBox intellectualPropertyBox;
    private CrossReferenceBox crossReferenceBox;

    CodestreamHeaderBox(Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    /**
     * Like every getter here, returns null when the payload held no child of this type or when no
     * data stream was available.
     */
    public LabelBox getLabelBox() throws IOException {
        lazilyPopulateFields();
        return labelBox;
    }

    public ImageHeaderBox getImageHeaderBox() throws IOException {
        lazilyPopulateFields();
        return imageHeaderBox;
    }

    public BitsPerComponentBox getBitsPerComponentBox() throws IOException {
        lazilyPopulateFields();
        return bitsPerComponentBox;
    }

    public PaletteBox getPaletteBox() throws IOException {
        lazilyPopulateFields();
        return paletteBox;
    }

    public ComponentMappingBox getComponentMappingBox() throws IOException {
        lazilyPopulateFields();
        return componentMappingBox;
    }

    public ROIDescriptionBox getROIDescriptionBox() throws IOException {
        lazilyPopulateFields();
        return roiDescriptionBox;
    }

    public IntellectualPropertyBox getIntellectualPropertyBox() throws IOException {
        lazilyPopulateFields();
        return intellectualPropertyBox;
    }

    public CrossReferenceBox getCrossReferenceBox() throws IOException {
        lazilyPopulateFields();
        return crossReferenceBox;
    }

    @Override
    protected void lazilyPopulateFields() throws IOException {
        InputByteStream is = boxInfo.getDataStream();
        if (is == null)
            return;
        try {
            // The loop ends only when the payload is exhausted, so it relies on each
            // Jpeg2000BoxInfo construction moving the stream past that child.
            while (is.bytesAvailable() > 0) {
                // This local boxInfo shadows the field: inside the loop it is the child's info,
                // while the finally block below closes the field's stream.
                Jpeg2000BoxInfo boxInfo = new Jpeg2000BoxInfo(is);
                Jpeg2000BoxType type = boxInfo.getType();
                // A child whose type is not recognized is skipped, and continue returns to the
                // bytesAvailable check.
                if (type == null) {
                    continue;
                }
                switch (type) {
                    case labelBox:
                        labelBox = new LabelBox(boxInfo);
                        break;
                    case imageHeaderBox:
                        imageHeaderBox = new ImageHeaderBox(boxInfo);
                        break;
                    case bitsPerComponentBox:
                        bitsPerComponentBox = new BitsPerComponentBox(boxInfo);
                        break;
                    case paletteBox:
                        paletteBox = new PaletteBox(boxInfo);
                        break;
                    case componentMappingBox:
                        componentMappingBox = new ComponentMappingBox(boxInfo);
                        break;
                    case roiDescriptionBox:
                        roiDescriptionBox = new ROIDescriptionBox(boxInfo);
                        break;
                    case intellectualPropertyBox:
                        intellectualPropertyBox = new IntellectualPropertyBox(boxInfo);
                        break;
                    case crossReferenceBox:
                        crossReferenceBox = new CrossReferenceBox(boxInfo);
                        break;
                    // Other recognized types are not kept.
                    default:
                        break;
                }
            }
        } finally {
            // Runs even if a child header fails to parse, so this box's stream is closed after
            // every walk.
            boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        // Each close sits in the finally of the one before it, so every held child is closed, and
        // this box's stream last, even if an earlier close throws. If several throw, the exception
        // from the latest one is the one that propagates.
        try {
            if (labelBox != null) {
                labelBox.close();
            }
        } finally {
            try {
                if (imageHeaderBox != null) {
                    imageHeaderBox.close();
                }
            } finally {
                try {
                    if (bitsPerComponentBox != null) {
                        bitsPerComponentBox.close();
                    }
                } finally {
                    try {
                        if (paletteBox != null) {
                            paletteBox.close();
                        }
                    } finally {
                        try {
                            if (componentMappingBox != null) {
                                componentMappingBox.close();
                            }
                        } finally {
                            try {
                                if (roiDescriptionBox != null) {
                                    roiDescriptionBox.close();
                                }
                            } finally {
                                try {
                                    if (intellectualPropertyBox != null) {
                                        intellectualPropertyBox.close();
                                    }
                                } finally {
                                    try {
                                        if (crossReferenceBox != null) {
                                            crossReferenceBox.close();
                                        }
                                    } finally {
                                        // This box's own stream is released only after every child
                                        // has had its close attempted.
                                        boxInfo.closeDataStream();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
