/*
 * Checks that schema fields order themselves by name through their natural ordering.
 */
package com.adobe.pdfjt.services.pdfa2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFA2XMPSchemaTest
{
    @Test
    void sortsFieldsByName()
    {
        List<PDFA2XMPSchema.PDFA2XMPField> fields = new ArrayList<PDFA2XMPSchema.PDFA2XMPField>();
        // Names are added out of order so the sort has to swap them; already sorted input would
        // pass even without a working comparison.
        for (String name : new String[] {"width", "height"})
        {
            PDFA2XMPSchema.PDFA2XMPField field = new PDFA2XMPSchema.PDFA2XMPField();
            field.setName(name);
            fields.add(field);
        }

        Collections.sort(fields);

        assertEquals("height", fields.get(0).getName());
        assertEquals("width", fields.get(1).getName());
    }
}
