/*
 * Maps the two ListMode names to enum constants, each holding the ASName it was built with and
 * returning it from both getters.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * Which groups a viewer lists: those of all pages or only those on visible pages (ListMode).
 */
public enum PDFOCListMode implements PDFASNameInterface
{
    AllPages(ASName.create("AllPages")),
    VisiblePages(ASName.create("VisiblePages"));

    private final ASName name;

    PDFOCListMode(ASName name)
    {
        this.name = name;
    }

    @Override
    public ASName getName()
    {
        return this.name;
    }

    /**
     * The ListMode name, the same as getName.
     */
    public ASName getListModeName()
    {
        return this.name;
    }

    /**
     * Identity match on the name; unknown names give null.
     */
    public static PDFOCListMode getInstance(ASName name)
    {
        for (PDFOCListMode value : values())
        {
            // Compares references with ==, so only the exact ASName instance held by a constant
            // matches. An equal name held in a different instance gives null.
            if (value.name == name)
            {
                return value;
            }
        }
        return null;
    }
}
