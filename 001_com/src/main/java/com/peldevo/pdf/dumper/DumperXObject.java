/*
 * Writes an XObject's graphics-state name, matrix, bounding box, CTM and group flags into a dumper
 * document context's shared buffer, after the base class has written. Its nested content items go
 * in before the description is closed, so they appear inside it. The display rotation is only kept
 * in a field and handed back; nothing here writes it.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.XObject;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class to generate XObject data.
 */
public class DumperXObject
        extends XObject<DumperGraphicsState, DumperTextState, DumperContentItem>
        implements DumperContentItem {
    private double displayRotation;

    /**
     * Constructor for the class.
     *
     * @param gState the graphics state
     * @param subtype the subtype
     */
    public DumperXObject(DumperGraphicsState gState, int subtype) {
        super(gState, subtype);
    }

    @Override
    public void writeToDisplayArea(DocumentContext documentContext) {
        super.writeToDisplayArea(documentContext);
        if (!(documentContext instanceof DumperDocumentContext)) {
            return;
        }
        final DumperDocumentContext ddc = (DumperDocumentContext) documentContext;
        final String gsName = ddc.graphicsStateName(getGState());
        // Creating the builder with the context's buffer starts this object's entry in that buffer
        // right away.
        final ToStringBuilder b = new ToStringBuilder(this, ddc.getToStringStyle(), ddc.getStringBuffer());
        b.append("graphicsState", gsName)
                .append("matrix", getMatrix())
                .append("bbox", getBBox())
                .append("CTM", getCTM())
                .append("isIsolatedGroup", getIsIsolatedGroup())
                .append("isKnockoutGroup", getIsKnockoutGroup());
        // The nested items are written after the fields but before build() closes the entry, so
        // they end up inside this XObject's output.
        ddc.appendContentItems(getContentItems());
        b.build();
    }

    @Override
    public double getDisplayRotation() {
        return this.displayRotation;
    }

    @Override
    public void setDisplayRotation(double theta) {
        this.displayRotation = theta;
    }
}
