/*
 * Calls the private adjustCoordinate of RedactionAppearanceGenerator through reflection and checks
 * how a corner coordinate moves toward the quad's center by an inset.
 */
package com.adobe.pdfjt.services.ap.annot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * Insets the corners of a redaction quad through the private helper of RedactionAppearanceGenerator.
 */
class RedactionAppearanceGeneratorTest
{
    private static double adjust(double coord, double center, double inset) throws Exception
    {
        Method m = RedactionAppearanceGenerator.class.getDeclaredMethod("adjustCoordinate",
            double.class, double.class, double.class);
        // adjustCoordinate is private, so the access check has to be lifted before invoke.
        m.setAccessible(true);
        return (Double) m.invoke(new RedactionAppearanceGenerator(), coord, center, inset);
    }

    @Test
    void cornersMoveTowardTheCenter() throws Exception
    {
        // 100 lies 10 below the center 110 and moves up by 0.75; 120 lies above it and moves down
        // by 0.75; 110.05 is only 0.05 from the center, less than the inset, and comes back
        // unchanged.
        assertEquals(100.75, adjust(100, 110, 0.75), 1e-9);
        assertEquals(119.25, adjust(120, 110, 0.75), 1e-9);
        assertEquals(110.05, adjust(110.05, 110, 0.75), 1e-9);
    }
}
