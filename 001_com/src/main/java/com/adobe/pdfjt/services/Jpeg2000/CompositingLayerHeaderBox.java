/*
 * Finds the child boxes of a compositing layer header and keeps one object per recognised type.
 * lazilyPopulateFields walks the payload one child header at a time, passes each child to the
 * constructor that matches its type, and closes the parent's stream when done. A getter returns
 * whatever that pass assigned, or null if no child of that type was seen. close shuts every child
 * that was created, each inside its own finally, and closes the parent's stream last.
 */
package com.adobe.pdfjt.services.Jpeg2000;

import com.adobe.internal.io.stream.InputByteStream;

import java.io.IOException;

/**
 * It corresponds to the JPEG 2000 Part 2 Compositing Layer Header Box
 *
 */
public class CompositingLayerHeaderBox extends Jpeg2000Box {
    
    /**
     * Information about CompositingLayerHeader Box
     */
    private LabelBox labelBox;
    /**
     * Each of these fields holds at most one child; a later child of the same type replaces the
     * earlier reference.
     */
    private ColourGroupBox colourGroupBox;
    private OpacityBox opacityBox;
    private ChannelDefinitionBox channelDefinitionBox;
    private CodestreamRegistrationBox codestreamRegistrationBox;
    private ResolutionBox resolutionBox;
    private IntellectualPropertyBox intellectualPropertyBox;
    private CrossReferenceBox crossReferenceBox;

    /**
     * Constructor
     * @param boxInfo information about this CompositingLayerHeader Box
     */
    CompositingLayerHeaderBox (Jpeg2000BoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }

    /**
     * Like every getter here, this runs the parse again before returning, so whenever
     * getDataStream yields a stream, new child objects replace the ones held before.
     */
    public LabelBox getLabelBox () throws IOException {
        lazilyPopulateFields();
        return labelBox;
    }

    public ColourGroupBox getColourGroupBox () throws IOException {
        lazilyPopulateFields();
        return colourGroupBox;
    }

    public OpacityBox getOpacityBox () throws IOException {
        lazilyPopulateFields();
        return opacityBox;
    }

    public ChannelDefinitionBox getChannelDefinitionBox () throws IOException {
        lazilyPopulateFields();
        return channelDefinitionBox;
    }

    public CodestreamRegistrationBox getCodestreamRegistrationBox () throws IOException {
        lazilyPopulateFields();
        return codestreamRegistrationBox;
    }

    public ResolutionBox getResolutionBox () throws IOException {
        lazilyPopulateFields();
        return resolutionBox;
    }

    public IntellectualPropertyBox getIntellectualPropertyBox () throws IOException {
        lazilyPopulateFields();
        return intellectualPropertyBox;
    }

    public CrossReferenceBox getCrossReferenceBox () throws IOException {
        lazilyPopulateFields();
        return crossReferenceBox;
    }

    @Override
    protected void lazilyPopulateFields () throws IOException {
        InputByteStream stream = this.boxInfo.getDataStream();
        if (stream == null) return;
        try {
            Jpeg2000BoxInfo currentBoxInfo;
            while (stream.bytesAvailable() > 0) {
                // The box info reads the next child's header from the shared stream, and the loop
                // can only end if this moves the stream forward.
                currentBoxInfo = new Jpeg2000BoxInfo(stream);
                Jpeg2000BoxType boxType = currentBoxInfo.getType();
                // getType can return null, and a switch on a null enum throws
                // NullPointerException, so such children are skipped instead.
                if (boxType == null) {
                    continue;
                }
                // Types with no case here fall through the switch and are ignored, so only these
                // eight child kinds are kept.
                switch (boxType) {
                    case labelBox: 
                        labelBox = new LabelBox(currentBoxInfo);
                        break;
                    case colourGroupBox:
                        colourGroupBox = new ColourGroupBox(currentBoxInfo);
                        break;
                    case opacityBox:
                        opacityBox = new OpacityBox(currentBoxInfo);
                        break;
                    case codestreamRegistrationBox:
                        codestreamRegistrationBox = new CodestreamRegistrationBox(currentBoxInfo);
                        break;
                    case channelDefinitionBox:
                        channelDefinitionBox = new ChannelDefinitionBox(currentBoxInfo);
                        break;
                    case resolutionBox:
                        resolutionBox = new ResolutionBox(currentBoxInfo);
                        break;
                    case intellectualPropertyBox:
                        intellectualPropertyBox = new IntellectualPropertyBox(currentBoxInfo);
                        break;
                    case crossReferenceBox:
                        crossReferenceBox = new CrossReferenceBox(currentBoxInfo);
                        break;
                }
            }
        } finally {
            this.boxInfo.closeDataStream();
        }
    }

    @Override
    protected void close() throws IOException {
        // The nested try/finally blocks make sure every non-null child gets its close call even if
        // an earlier one throws. If several throw, the exception from the last finally to run is
        // the one that propagates.
        try {
            if (labelBox != null) {
                labelBox.close();
            }
        } finally {
            try {
                if (colourGroupBox != null) {
                    colourGroupBox.close();
                }
            } finally {
                try {
                    if (opacityBox != null) {
                        opacityBox.close();
                    }
                } finally {
                    try {
                        if (channelDefinitionBox != null) {
                            channelDefinitionBox.close();
                        }
                    } finally {
                        try {
                            if (codestreamRegistrationBox != null) {
                                codestreamRegistrationBox.close();
                            }
                        } finally {
                            try {
                                if (resolutionBox != null) {
                                    resolutionBox.close();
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
                                        // The parent's stream is closed last, after all the
                                        // children that were read from it.
                                        this.boxInfo.closeDataStream();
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
