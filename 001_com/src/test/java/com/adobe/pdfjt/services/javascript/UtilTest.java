/*
 * Checks Util.printf zero padding and Util.printx masks that are shorter than the input.
 */
package com.adobe.pdfjt.services.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilTest
{
    @Test
    void printfZeroPaddedIntegerWithoutPrecision()
    {
        assertEquals("00042", new Util().printf("%05d", "42"));
    }

    @Test
    void printxMaskShorterThanInput()
    {
        Util util = new Util();

        // The mask is shorter than the input, yet the rest of the input is still copied after > or
        // <, with its case changed.
        assertEquals("1ABC", util.printx("9>", "1abc"));
        assertEquals("1ab", util.printx("9<", "1ABC"));
    }
}
