/*
 * Describes a text state once in a dumper document context's shared buffer: font, rendering mode,
 * size, rise, leading and scaling flag. equals and hashCode use the same six attributes, so equal
 * states also hash alike. writeToDisplayArea does nothing for other contexts, or when the context
 * reports it already has this state.
 */
package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TextState;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Text state that writes its attributes to a dumper document context.
 */
public class DumperTextState extends TextState {

    /**
     * Matches the six capital letters and plus sign that PDF puts before a subset font's name.
     */
    private static final Pattern subsetPrefixPattern = Pattern.compile("[A-Z]{6}\\+");

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The test is against the base TextState type, so a plain TextState with the same six
        // attributes also counts as equal.
        if (!(obj instanceof TextState)) {
            return false;
        }

        final TextState rhs = (TextState) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the boxed Double hashing used by hashCode.
        return this.getTextRenderingMode() == rhs.getTextRenderingMode()
                        && Double.compare(rhs.getFontSize(), getFontSize()) == 0
                        && Double.compare(rhs.getTextRise(), getTextRise()) == 0
                        && Double.compare(rhs.getTextLeading(), getTextLeading()) == 0
                        && getIsTextScalingAdjusted() == rhs.getIsTextScalingAdjusted()
                        && Objects.equals(getFontName(), rhs.getFontName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFontName(), getTextRenderingMode(), getFontSize(), getTextRise(), getTextLeading(),
                        getIsTextScalingAdjusted());
    }

    @Override
    public void writeToDisplayArea(DocumentContext documentContext) {
        if (!(documentContext instanceof DumperDocumentContext)) {
            return;
        }
        final DumperDocumentContext ddc = (DumperDocumentContext) documentContext;

        if (ddc.hasTextState(this)) {
            return;
        }

        // Looks up the font's description by its name; the subset prefix is replaced wherever it
        // occurs.
        final String fontDescription = getFontDescriptionMap().get(getFontName());
        final Matcher matcher = subsetPrefixPattern.matcher(fontDescription);
        // For example, "ABCDEFG+Arial" has the matching six letters "BCDEFG" before the plus and
        // becomes "ASubsetted Arial".
        final String fontFamily = matcher.replaceAll("Subsetted ");

        // The mode is used as an index into TEXT_RENDERING_MODES, so it has to fall within that
        // array's range.
        new ToStringBuilder(this, ddc.getToStringStyle(), ddc.getStringBuffer())
                        .append("ID", ddc.textStateName(this))
                        .append("fontName", fontFamily)
                        .append("textRenderingMode", TEXT_RENDERING_MODES[getTextRenderingMode()])
                        .append("fontSize", getFontSize())
                        .append("textRise", getTextRise())
                        .append("textLeading", getTextLeading())
                        .append("isTextScalingAdjusted", getIsTextScalingAdjusted())
                        .build();
    }
}
