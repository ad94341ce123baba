/*
 * Maps the two transition dimensions to their PDF names, and maps names back to constants.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * The dimension of a transition (Dm): horizontal (H) or vertical (V).
 */
public enum PDFDimension implements PDFASNameInterface
{
    Horizontal(ASName.create("H")),
    Vertical(ASName.create("V"));

    /**
     * Set once per constant and returned by both getName and getDimensionName.
     */
    private final ASName name;

    PDFDimension(ASName name)
    {
        this.name = name;
    }

    @Override
    public ASName getName()
    {
        return this.name;
    }

    /**
     * The Dm name, the same as getName.
     */
    public ASName getDimensionName()
    {
        return this.name;
    }

    /**
     * Identity match on the name; unknown names give null.
     */
    public static PDFDimension getInstance(ASName name)
    {
        for (PDFDimension value : values())
        {
            // Compared with ==, so only the very ASName object held by a constant matches; an
            // equal-text name that is a different object gives null.
            if (value.name == name)
            {
                return value;
            }
        }
        return null;
    }
}
