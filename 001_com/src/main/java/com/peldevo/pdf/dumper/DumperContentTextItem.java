/*
 * Dumps one text run as a block in the context's shared buffer: graphics and text state names, the
 * text matrix, the bounding box and the quoted string.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.ContentTextItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class DumperContentTextItem
        extends ContentTextItem<DumperTextState, DumperGraphicsState> implements DumperContentItem {

    /**
     * Custom Construction.
     * 
     * @param gState
     * @param tState
     * @param elementId
     */
    public DumperContentTextItem(
            final DumperGraphicsState gState,
            final DumperTextState tState,
            final int elementId) {
        super(gState, tState, elementId);
    }

    @Override
    public void writeToDisplayArea(final DocumentContext docCtx) {
        super.writeToDisplayArea(docCtx);

        if (!(docCtx instanceof DumperDocumentContext)) {
            return;
        }

        final DumperDocumentContext aDocCtx = (DumperDocumentContext) docCtx;
        final String gStateName = aDocCtx.graphicsStateName(getGState());
        // Text states use their own "Ts" counter, separate from graphics states, so the first text
        // state is Ts0 even after Gs3 has been named.
        final String tStateName = aDocCtx.textStateName(getTState());
        // Java escaping keeps each run on one line and stops inner quotes from ending the literal
        // early; for example a"b prints as "a\"b".
        final String textString = '"' + StringEscapeUtils.escapeJava(getString()) + '"';

        final ToStringBuilder tsb = new ToStringBuilder(this, aDocCtx.getToStringStyle(), aDocCtx.getStringBuffer());
        // The bounding box uses the inline style, so it stays on a single line inside the
        // multiline block.
        final String boundingBox = aDocCtx.rectangleToString(getBoundingBox(docCtx));

        tsb.append("graphicsState", gStateName)
                .append("textState", tStateName)
                .append("matrix", getTState().getMatrix())
                .append("boundingBox", boundingBox)
                .append("text", textString)
                .build();
    }

}
