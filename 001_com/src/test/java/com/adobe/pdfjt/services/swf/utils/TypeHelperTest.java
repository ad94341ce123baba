/*
 * Checks the colour transforms built by TypeHelper. An alpha-only factor keeps the colour multiply
 * terms at 256 and scales the alpha one, and negative add terms are kept.
 */
package com.adobe.pdfjt.services.swf.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import flash.swf.types.CXFormWithAlpha;

import org.junit.jupiter.api.Test;

class TypeHelperTest
{
    @Test
    void alphaTransformKeepsColourAndScalesAlpha()
    {
        CXFormWithAlpha cxform = TypeHelper.cxFormWithAlpha(0.5);

        assertEquals(256, cxform.i);
        assertEquals(256, cxform.c);
        assertEquals(256, cxform.d);
        // 0.5 times 256 gives 128.
        assertEquals(128, cxform.e);
    }

    @Test
    void negativeAddTermsAreWritten()
    {
        CXFormWithAlpha cxform = TypeHelper.cxFormWithAlpha(1, 1, 1, 1, -20, -20, -20, 0);

        // Flag a must be set for the negative add terms to be written.
        assertTrue(cxform.a);
        assertEquals(-20, cxform.j);
    }
}
