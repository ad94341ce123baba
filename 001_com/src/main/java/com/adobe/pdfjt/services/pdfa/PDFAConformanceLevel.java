/*
 * Represents the PDF/A-1a and PDF/A-1b conformance levels as two shared constants. getInstance
 * maps level 1 or 2 to a constant, and toString gives its display name.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;

public final class PDFAConformanceLevel
{
    static int level1aValue = 1;
    static int level1bValue = 2;
    static String level1aName = "PDF/A-1a";
    static String level1bName = "PDF/A-1b";

    private int value;

    PDFAConformanceLevel(final int value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        if (this.value == level1aValue)
        {
            return level1aName;
        }
        else if (this.value == level1bValue)
        {
            return level1bName;
        }
        else {
        	return null;
        }
    }

    /**
     * Maps a level number to a shared constant. For example, getInstance(2) returns Level_1b,
     * whose toString gives "PDF/A-1b", and 3 throws PDFInvalidParameterException.
     */
    static final PDFAConformanceLevel getInstance(final int level)
        throws PDFInvalidParameterException
    {
        switch(level) {
        case 1:
            return Level_1a;
        case 2:
            return Level_1b;
        default:
            throw new PDFInvalidParameterException("Unsupported conformance level");
        }
    }

    /**
     * Static initializers run top to bottom, so the level values above are already set when these
     * constants are built.
     */
    public static final PDFAConformanceLevel Level_1a =
    		new PDFAConformanceLevel(PDFAConformanceLevel.level1aValue);

    public static final PDFAConformanceLevel Level_1b =
    		new PDFAConformanceLevel(PDFAConformanceLevel.level1bValue);
}
