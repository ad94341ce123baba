/*
 * Calls shiftLeft and shiftLeftCopy on a two-word array with srcLen 1 and shift 0. Both must
 * return 0 and copy both words, including the top word at index 1.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Word-array shifts, where srcLen is the index of the top word.
 */
class MultiPrecisionMathTest {

    @Test
    void aZeroLeftShiftCopiesTheTopWordToo() {
        int[] src = {1, 2};
        int[] dest = new int[2];
        assertEquals(0, MultiPrecisionMath.shiftLeft(src, 1, 0, dest));
        assertArrayEquals(src, dest);
        int[] copy = new int[2];
        assertEquals(0, MultiPrecisionMath.shiftLeftCopy(src, 1, 0, copy));
        assertArrayEquals(src, copy);
    }
}
