/*
 * Builds a collection sort's parallel name and flag arrays in an in-memory CosDocument and walks
 * them with PDFCollectionSortIterator. It checks that remove deletes from both arrays at once, so
 * names and flags stay paired by index. The document is closed in finally even when an assertion
 * fails.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.core.types.ASName;

import org.junit.jupiter.api.Test;

/**
 * Walks the S and A arrays of a collection sort dictionary.
 */
class PDFCollectionSortIteratorTest
{
    @Test
    void removeDropsTheReturnedEntryAndItsFlag() throws Exception
    {
        // An anonymous subclass with no overrides gives the default open options.
        CosDocument doc = CosDocument.newDocument(new CosOpenOptions() {});
        try
        {
            CosArray names = doc.createCosArray();
            names.addName(ASName.create("A"));
            names.addName(ASName.create("B"));
            names.addName(ASName.create("C"));
            CosArray flags = doc.createCosArray();
            flags.addBoolean(true);
            flags.addBoolean(false);
            flags.addBoolean(true);

            // Names and flags are paired by index: A with true, B with false, C with true.
            PDFCollectionSortIterator it = new PDFCollectionSortIterator(names, flags);
            assertEquals(ASName.create("A"), it.nextItem().getName());
            // Removes the entry that nextItem just returned, A, together with its flag true.
            it.remove();

            assertEquals(2, names.size());
            assertEquals(2, flags.size());
            PDFCollectionSortItem b = it.nextItem();
            assertEquals(ASName.create("B"), b.getName());
            // B still carries false; had only the name been removed, B would now pair with true.
            assertFalse(b.getOrder());
            assertEquals(ASName.create("C"), it.nextItem().getName());
            assertFalse(it.hasNext());
        }
        finally
        {
            doc.close();
        }
    }
}
