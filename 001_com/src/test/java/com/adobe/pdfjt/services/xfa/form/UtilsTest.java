/*
 * Checks that splitting "address#12" at '#' returns 12 and trims the builder in place to the bare
 * field name.
 */
package com.adobe.pdfjt.services.xfa.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest
{
    @Test
    void separatesWidgetNumberFromFieldName()
    {
        StringBuilder name = new StringBuilder("address#12");

        assertEquals(12, Utils.separateFieldNameFromWidgetNum(name, '#'));
        assertEquals("address", name.toString());
    }
}
