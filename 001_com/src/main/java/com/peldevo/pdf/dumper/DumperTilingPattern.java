package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class to generate tiling pattern data.
 */
public class DumperTilingPattern
        extends TilingPattern<DumperGraphicsState, DumperTextState, DumperContentItem>
        implements DumperContentItem {
    private String name;

    /**
     * Constructor for the class.
     *
     * @param state the graphics state
     * @param id the ID
     */
    public DumperTilingPattern(DumperGraphicsState state, int id) {
        super(state, id);
    }

    /**
     * Retrieves the name of the given item.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Initializes the name of the given item.
     *
     * @param name the given name
     */
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public void writeToDisplayArea(DocumentContext documentContext) {
        // The superclass output always comes first, and a non-dumper context gets only that.
        super.writeToDisplayArea(documentContext);
        if (!(documentContext instanceof DumperDocumentContext)) {
            return;
        }
        final DumperDocumentContext ddc = (DumperDocumentContext) documentContext;
        final String gsName = ddc.graphicsStateName(getGState());

        // The constructor writes this item's opening text into the shared buffer and build()
        // writes the closing text. Content items appended between the two calls end up nested
        // inside this pattern.
        final ToStringBuilder b =
                new ToStringBuilder(this, ddc.getToStringStyle(), ddc.getStringBuffer());
        // The ID is null until setName is called.
        b.append("ID", name)
                .append("graphicsState", gsName)
                .append("bbox", getBBox())
                .append("xStep", getXStep())
                .append("yStep", getYStep())
                .append("phase", getPhase())
                .append("scale", getScale());

        ddc.appendContentItems(getContentItems());
        b.build();
    }
}
