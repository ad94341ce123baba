/*
 * Copies the schema's keys once, at construction, leaving out Type, and then walks that copy. Keys
 * added to or removed from the schema later are not seen.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.types.ASName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The field names of a collection schema, without its Type key.
 */
public class PDFCollectionNameIterator
{
    private final Iterator<ASName> names;

    public PDFCollectionNameIterator(PDFCollectionSchema schema)
    {
        List<ASName> keys = new ArrayList<ASName>();
        for (ASName key : schema.getCosDictionary().getKeys())
        {
            // Compared by reference with ASName.k_Type.
            if (key != ASName.k_Type)
            {
                keys.add(key);
            }
        }
        this.names = keys.iterator();
    }

    public boolean hasNext()
    {
        return this.names.hasNext();
    }

    public ASName nextKey()
    {
        // Past the end, the ArrayList iterator throws NoSuchElementException.
        return this.names.next();
    }
}
