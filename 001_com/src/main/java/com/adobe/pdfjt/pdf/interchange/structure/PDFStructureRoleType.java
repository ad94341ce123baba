/*
 * Groups of standard roles with one level of nesting: Table belongs to Block, and the other groups
 * stand alone.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

/**
 * The groups of standard structure roles: grouping elements, block-level elements (of which
 * table elements are a kind), inline-level elements and illustrations.
 */
public enum PDFStructureRoleType
{
    Group(null),
    Block(null),
    Table(Block),
    Inline(null),
    Illustration(null);

    private final PDFStructureRoleType group;

    PDFStructureRoleType(PDFStructureRoleType group)
    {
        this.group = group;
    }

    /**
     * Whether the type is this one or one of those this one groups.
     */
    public boolean contains(PDFStructureRoleType type)
    {
        // Block.contains(Table) is true and Table.contains(Block) false; only one level of
        // grouping is checked.
        return type == this || (type != null && type.group == this);
    }

    /**
     * Whether this type is the given one or one of those it groups.
     */
    public boolean isType(PDFStructureRoleType type)
    {
        // The reverse of contains: Table.isType(Block) is true, and a null argument gives false.
        return type != null && type.contains(this);
    }
}
