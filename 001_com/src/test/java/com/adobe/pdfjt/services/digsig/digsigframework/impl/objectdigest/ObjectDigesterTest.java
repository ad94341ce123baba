/*
 * Checks only that ObjectDigester.AnnotComparator can be constructed; its ordering of annotations
 * is not exercised here.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * The order of annotations in an object digest.
 */
class ObjectDigesterTest
{
    /**
     * A failure in the constructor fails this test, instead of appearing later when annotations
     * are sorted.
     */
    @Test
    void annotationComparatorBuildsItsCollator()
    {
        // The comparator clones a collator built from the toolkit's collation rules; rules the
        // collator refuses leave none to clone.
        assertDoesNotThrow(ObjectDigester.AnnotComparator::new);
    }
}
