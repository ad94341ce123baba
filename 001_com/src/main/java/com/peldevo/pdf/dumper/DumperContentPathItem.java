/*
 * Dumps one painted path as a text block in the context's shared buffer: graphics state name,
 * painting flags, fill rule, matrix values and shading flag, followed by one field per path
 * segment.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DumperContentPathItem extends ContentPathItem<DumperGraphicsState> implements DumperContentItem {

    /**
     * Custom construction.
     * 
     * @param graphicsState
     * @param elementId
     */
    public DumperContentPathItem(final DumperGraphicsState graphicsState, final int elementId) {
        super(graphicsState, elementId);
    }

    @Override
    public void writeToDisplayArea(final DocumentContext docCtx) {
        // The superclass writing always runs first, and only a DumperDocumentContext gets the text
        // block.
        super.writeToDisplayArea(docCtx);

        if (!(docCtx instanceof DumperDocumentContext)) {
            return;
        }

        final DumperDocumentContext aDocCtx = (DumperDocumentContext) docCtx;
        final String gStateName = aDocCtx.graphicsStateName(getGState());

        final ToStringBuilder tsb =
                new ToStringBuilder(this, aDocCtx.getToStringStyle(), aDocCtx.getStringBuffer());

        tsb.append("graphicsState", gStateName)
                .append("fill", getPathPaintingType().isFill())
                .append("stroke", getPathPaintingType().isStroke())
                .append("clip", getPathPaintingType().isClipPath())
                .append("rule", getPathPaintingType().isOddEven() ? "Even-Odd" : "Nonzero Winding Number")
                .append("matrix", getTransformationMatrix().getValues())
                .append("shadingPresent", getIsShadingPresent());

        // The segment fields must be added before build() closes the block; each moveto, lineto,
        // curve or close becomes its own field in path order.
        aDocCtx.appendPath(getPath(), tsb);

        tsb.build();
    }

}
