/*
 * Builds a CMapCodesSpace that spans every four-byte code, assigns two codes, and checks that
 * enumeration reports only those two and that a lookup of any other code gives -1. Codes are long
 * throughout because 0xFFFFFFFF does not fit in an int.
 */
package com.adobe.pdfjt.pdf.graphics.font.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.pdfjt.pdf.graphics.font.CMapObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A four-byte code space, <00000000> <FFFFFFFF>, reaches past Integer.MAX_VALUE.
 */
class CMapCodesSpaceTest
{
    @Test
    void enumeratesTheAssignedCodesOfAFourByteSpace() throws Exception
    {
        CMapCodesSpace space = new CMapCodesSpace(0L, 0xFFFFFFFFL);
        space.addCode(0x20, new int[] {1});
        space.addCode(0x21, new int[] {2});
        final List<Long> codes = new ArrayList<Long>();
        // The consumer has one overload for a single destination and one for an array, and both
        // record the source, so the result does not depend on which one the space calls.
        space.enumerateValues(new CMapObject.CMapValueConsumer()
        {
            public void value(long src, int dest)
            {
                codes.add(src);
            }

            public void value(long src, int[] dest)
            {
                codes.add(src);
            }
        });
        // Exactly the assigned codes, in ascending order; nothing from the unassigned range
        // appears.
        assertEquals(List.of(0x20L, 0x21L), codes);
    }

    @Test
    void anUnassignedHighCodeIsUnmapped()
    {
        CMapCodesSpace space = new CMapCodesSpace(0L, 0xFFFFFFFFL);
        space.addCode(0x20, new int[] {1});
        // 0x81308130 is above Integer.MAX_VALUE and would be negative as an int, yet it must still
        // be treated as unassigned and give {-1}.
        assertArrayEquals(new int[] {-1}, space.getCodeValue(0x81308130L));
    }
}
