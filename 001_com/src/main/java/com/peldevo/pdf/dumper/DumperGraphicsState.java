/*
 * Dumps a graphics state as a named block listing its clip path and its color, line, alpha, dash,
 * pattern and blend settings. Tiling patterns it refers to are resolved through the context first,
 * so a pattern not yet seen is written before this state's own block. A state that already has a
 * name in the context writes nothing further. The block goes to the context's shared buffer in the
 * multiline style.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;

import java.awt.geom.Area;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DumperGraphicsState extends GraphicsState {

    @Override
    public <W extends DocumentContext> void writeToDisplayArea(final W w) {
        // The cast assumes a dumper context; any other context throws ClassCastException.
        final DumperDocumentContext aDocumentContext = (DumperDocumentContext) w;

        // Resolve the tiling pattern names first, so that unseen patterns are dumped before this graphics state
        final String fillTilingName = tilingPatternName(aDocumentContext, getFillTilingPatternName());
        // Both pattern names are resolved before the skip check, so patterns are handled even for
        // a state that is skipped; the context writes each pattern only the first time its key
        // appears.
        final String strokeTilingName = tilingPatternName(aDocumentContext, getStrokeTilingPatternName());

        // A state counts as dumped once it has a name, so a state already named through
        // graphicsStateName, by this method or by an item, is skipped here.
        if (aDocumentContext.hasGraphicsState(this)) {
            // Already dumped
            return;
        }

        final ToStringBuilder tsb = new ToStringBuilder(this, aDocumentContext.getToStringStyle(),
                aDocumentContext.getStringBuffer());
        final Area clipPath = getClipPath();
        final ToStringBuilder pathTsb = new ToStringBuilder(clipPath, aDocumentContext.getInlineToStringStyle());
        // The clip path is rendered on one line with the inline style, one field per segment, and
        // then added as a single string field.
        aDocumentContext.appendPath(clipPath, pathTsb);

        // Asking for the name here assigns it on first dump, for example "Gs0", and that also
        // marks the state as dumped for later calls.
        tsb.append("ID", aDocumentContext.graphicsStateName(this))
                .append("lineCap", getLineCap())
                .append("lineJoin", getLineJoin())
                .append("lineWidth", getLineWidth())
                .append("fillColorValues", getFillColorValues())
                .append("strokeColorValues", getStrokeColorValues())
                .append("clipPath", pathTsb.toString())
                .append("miterLimit", getMiterLimit())
                .append("strokeAdjustment", getStrokeAdjustment())
                .append("fillTilingPatternName", fillTilingName)
                .append("strokeTilingPatternName", strokeTilingName)
                .append("strokeAlpha", getStrokeAlpha())
                .append("nonStrokeAlpha", getNonStrokeAlpha())
                .append("smoothness", getSmoothness())
                .append("dashPhase", getDashPhase())
                .append("dashArray", getDashArray())
                .append("overPrintMode", getOverPrintMode())
                .append("flatnessTolerance", getFlatnessTolerance())
                .append("fillAlphaOpacity", getFillAlphaOpacity())
                .append("alphaSourceFlag", getalphaSourceFlag())
                .append("textKnockoutFlag", getTextKnockoutFlag())
                .append("renderingIntent", getRenderingIntent())
                .append("fillShadingPatternName", getFillShadingPatternName())
                .append("strokeShadingPatternName", getStrokeShadingPatternName())
                .append("blendingMode", getBlendingMode())
                .append("overPrint", getOverPrint())
                .build();
    }

    private String tilingPatternName(final DumperDocumentContext aDocCtx, final String tilingPatName) {
        String tName = null;
        // A null name skips the lookup and prints null. Otherwise the pattern is fetched by name
        // from the loaded patterns, and new keys are named "Tiling0", "Tiling1" and so on.
        if (tilingPatName != null) {
            tName = aDocCtx.tilingPatternName(
                    tilingPatName,
                    (DumperTilingPattern) getLoadedTilingPatterns().get(tilingPatName));
        }
        return tName;
    }

    @Override
    public void setGraphicsStateSoftMask(ContentItem pdfObject) {
        // Not Implemented
    }

    @Override
    public ContentItem getGraphicsStateSoftMask() {
        // Not implemented
        return null;
    }

}
