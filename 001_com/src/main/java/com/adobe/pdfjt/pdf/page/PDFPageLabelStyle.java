/*
 * Lists the five page label numbering styles and the single-letter name each one writes under a
 * label's S key.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.types.ASName;

public enum PDFPageLabelStyle
{
    Decimal(ASName.create("D")),
    UppercaseRoman(ASName.create("R")),
    LowercaseRoman(ASName.create("r")),
    UppercaseLetter(ASName.create("A")),
    LowercaseLetter(ASName.create("a"));

    private final ASName value;

    PDFPageLabelStyle(ASName value)
    {
        this.value = value;
    }

    /**
     * Compares by reference against each constant's name; a name that is not one of the five, or
     * null, returns null.
     */
    static PDFPageLabelStyle getInstance(ASName name)
    {
        if (name == Decimal.getValue())
            return Decimal;
        else if (name == UppercaseRoman.getValue())
            return UppercaseRoman;
        else if (name == LowercaseRoman.getValue())
            return LowercaseRoman;
        else if (name == UppercaseLetter.getValue())
            return UppercaseLetter;
        else if (name == LowercaseLetter.getValue())
            return LowercaseLetter;
        else
            return null;
    }

    ASName getValue()
    {
        return value;
    }

    /**
     * Renders the style as its name text rather than as the constant's Java name.
     */
    public String toString()
    {
        return value.asString(true);
    }
}
