/*
 * Checks that the GPS coordinate type accepts a three-digit degree with four fractional minute
 * digits, and a one-digit degree with seconds.
 */
package com.adobe.pdfjt.services.pdfa.xmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XMPGPSCoordinateTest
{
    private static boolean valid(String value)
    {
        // A parentless node that carries only the raw value is enough for the validator.
        MetadataUsageTreeNode node = new MetadataUsageTreeNode(null);
        node.setValue(value);
        return XMPGPSCoordinate.getInstance().isValid(node);
    }

    @Test
    void acceptsThreeOrOneDigitDegreesAndLongFractionalMinutes()
    {
        assertTrue(valid("122,25.3456W"));
        assertTrue(valid("8,05,30E"));
    }
}
