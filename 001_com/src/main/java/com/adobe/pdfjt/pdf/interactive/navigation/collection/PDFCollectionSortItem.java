/*
 * Holds one fixed pair of field name and direction, both set in the constructor and never changed.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.types.ASName;

/**
 * One key of a collection's sort order: the field name and whether it sorts ascending.
 */
public class PDFCollectionSortItem
{
    private final ASName name;
    private final boolean order;

    /**
     * Nothing is checked; a null name is kept as given.
     */
    public PDFCollectionSortItem(ASName name, boolean order)
    {
        this.name = name;
        this.order = order;
    }

    public ASName getName()
    {
        return this.name;
    }

    /**
     * True for ascending.
     */
    public boolean getOrder()
    {
        return this.order;
    }
}
