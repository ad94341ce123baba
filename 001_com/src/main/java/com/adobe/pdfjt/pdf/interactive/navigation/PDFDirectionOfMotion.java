/*
 * Maps the two transition directions of motion to their PDF names, and maps names back to
 * constants.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * The direction of motion of a transition (M): inward (I) or outward (O).
 */
public enum PDFDirectionOfMotion implements PDFASNameInterface
{
    Inward(ASName.create("I")),
    Outward(ASName.create("O"));

    /**
     * Set once per constant and returned by both getName and getDirectionOfMotionName.
     */
    private final ASName name;

    PDFDirectionOfMotion(ASName name)
    {
        this.name = name;
    }

    @Override
    public ASName getName()
    {
        return this.name;
    }

    /**
     * The M name, the same as getName.
     */
    public ASName getDirectionOfMotionName()
    {
        return this.name;
    }

    /**
     * Identity match on the name; unknown names give null.
     */
    public static PDFDirectionOfMotion getInstance(ASName name)
    {
        for (PDFDirectionOfMotion value : values())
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
