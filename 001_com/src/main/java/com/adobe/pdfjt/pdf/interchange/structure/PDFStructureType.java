/*
 * Kinds of structure node with one level of grouping, in which MCID, MCR and OBJR belong to
 * PageContent.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

/**
 * The kinds of node and content item in the structure tree. PageContent stands for the items
 * that point into page content: marked content identifiers (MCID), marked content references
 * (MCR) and object references (OBJR).
 */
public enum PDFStructureType
{
    Root(null),
    Element(null),
    Array(null),
    PageContent(null),
    MCID(PageContent),
    MCR(PageContent),
    OBJR(PageContent);

    private final PDFStructureType group;

    PDFStructureType(PDFStructureType group)
    {
        this.group = group;
    }

    /**
     * Whether the type is this one or one of those this one groups.
     */
    public boolean contains(PDFStructureType type)
    {
        // PageContent.contains(MCR) is true, MCR.contains(PageContent) is false, and
        // contains(null) is false.
        return type == this || (type != null && type.group == this);
    }
}
