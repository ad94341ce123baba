package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * This enum provides constant instances representing the possible values for
 * the PDF Font Dictionary's {@code FontStretch} entry.
 */
public enum PDFFontStretch
{
    /** This {@code PDFFontStretch} instance represents the "ultra-condensed"
     * {@code FontStretch} value. */
    ULTRA_CONDENSED(ASName.k_UltraCondensed),
    /** This {@code PDFFontStretch} instance represents the "extra-condensed"
     * {@code FontStretch} value. */
    EXTRA_CONDENSED(ASName.k_ExtraCondensed),
    /** This {@code PDFFontStretch} instance represents the "condensed"
     * {@code FontStretch} value. */
    CONDENSED(ASName.k_Condensed),
    /** This {@code PDFFontStretch} instance represents the "semi-condensed"
     * {@code FontStretch} value. */
    SEMI_CONDENSED(ASName.k_SemiCondensed),
    /** This {@code PDFFontStretch} instance represents the "normal"
     * {@code FontStretch} value. */
    NORMAL(ASName.k_Normal),
    /** This {@code PDFFontStretch} instance represents the "semi-expanded"
     * {@code FontStretch} value. */
    SEMI_EXPANDED(ASName.k_SemiExpanded),
    /** This {@code PDFFontStretch} instance represents the "expanded"
     * {@code FontStretch} value. */
    EXPANDED(ASName.k_Expanded),
    /** This {@code PDFFontStretch} instance represents the "extra-expanded"
     * {@code FontStretch} value. */
    EXTRA_EXPANDED(ASName.k_ExtraExpanded),
    /** This {@code PDFFontStretch} instance represents the "ultra-expanded"
     * {@code FontStretch} value. */
    ULTRA_EXPANDED(ASName.k_UltraExpanded);

    /** The underlying {@code ASName} representing the {@code PDFFontStretch}
     * value in the PDF COS structure. */
    private final ASName stretch;

    /**
     * Constructor.
     *
     * @param stretch The underlying {@code ASName} representing the
     *                {@code PDFFontStretch} value in the PDF COS structure.
     */
    private PDFFontStretch(ASName stretch)
    {
        // Each constant keeps its PDF name. Declaration order runs from ultra-condensed to
        // ultra-expanded, so ordinal() and compareTo() follow stretch width.
        this.stretch = stretch;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public String toString()
    {
        // Delegates to the ASName, so the printed form is the PDF name rather than the Java
        // constant identifier.
        return stretch.asString(true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation Methods
    ///////////////////////////////////////////////////////////////////////////
    static final PDFFontStretch newInstance(ASName name)
            throws PDFInvalidParameterException
    {
        // Maps a FontStretch name read from a font dictionary back to its constant.
        PDFFontStretch stretch = null;

        // Names are compared by reference with ==. Only the very ASName constants used by the enum
        // match; any other instance, including null, ends in the exception below.
        if (name == ASName.k_UltraCondensed) {
            stretch = PDFFontStretch.ULTRA_CONDENSED;
        } else if (name == ASName.k_ExtraCondensed) {
            stretch = PDFFontStretch.EXTRA_CONDENSED;
        } else if (name == ASName.k_Condensed) {
            stretch = PDFFontStretch.CONDENSED;
        } else if (name == ASName.k_SemiCondensed) {
            stretch = PDFFontStretch.SEMI_CONDENSED;
        } else if (name == ASName.k_Normal) {
            stretch = PDFFontStretch.NORMAL;
        } else if (name == ASName.k_SemiExpanded) {
            stretch = PDFFontStretch.SEMI_EXPANDED;
        } else if (name == ASName.k_Expanded) {
            stretch = PDFFontStretch.EXPANDED;
        } else if (name == ASName.k_ExtraExpanded) {
            stretch = PDFFontStretch.EXTRA_EXPANDED;
        } else if (name == ASName.k_UltraExpanded) {
            stretch = PDFFontStretch.ULTRA_EXPANDED;
        } else {
            // An unknown stretch name is rejected rather than mapped to NORMAL, so callers must
            // handle the checked exception.
            throw new PDFInvalidParameterException(
                    "illegal font stretch value");
        }

        return stretch;
    }
}
