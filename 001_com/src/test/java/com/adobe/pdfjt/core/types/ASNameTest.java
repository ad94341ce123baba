/*
 * Checks that ASName interns names, so equal bytes give the same instance whether the name comes
 * from a String, a whole byte array or a slice of one, and that the k_ constants share that table.
 * It also checks how names are written back in PDF syntax and how they are ordered.
 */
package com.adobe.pdfjt.core.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ASNameTest
{
    @Test
    void namesAreInterned()
    {
        assertSame(ASName.k_Type, ASName.create("Type"));
        byte[] buffer = "xxFlateDecodexx".getBytes(StandardCharsets.US_ASCII);
        // Offset 2 and length 11 pick FlateDecode out of the padded buffer; the slice must resolve
        // to the existing constant, not to a new object.
        assertSame(ASName.k_FlateDecode, ASName.getName(buffer, 2, 11));
        ASName made = ASName.create("NotAConstant#Name");
        assertSame(made, ASName.getName("NotAConstant#Name".getBytes(StandardCharsets.US_ASCII)));
        // Lookup is case-sensitive.
        assertNotSame(ASName.k_Type, ASName.create("type"));
        // The empty name is interned too.
        assertSame(ASName.create(""), ASName.getName(new byte[0]));
    }

    @Test
    void nameThatPrefixesAnEarlierOneIsInterned()
    {
        // Creating the longer name first leaves a table entry whose bytes begin with the shorter
        // name; the shorter name must still get its own entry and be found again.
        ASName.create("PrefixedNameLonger");
        assertSame(ASName.create("PrefixedName"), ASName.create("PrefixedName"));
    }

    @Test
    void constantsHoldThePdfNamesTheyStandFor()
    {
        assertEquals("Times-Roman", ASName.k_Times_Roman.asString());
        assertEquals("T*", ASName.k_TStar.asString());
        assertEquals("GTS_PDFA1", ASName.k_GTS_PDFA1.asString());
        assertEquals("3D", ASName.k_3D.asString());
    }

    @Test
    void escapesInPdfSyntax()
    {
        ASName name = ASName.create("A B#(C)");
        assertEquals("A B#(C)", name.asString(true));
        // Without the flag, space, #, ( and ) are written as # and two hex digits: 20, 23, 28 and
        // 29.
        assertEquals("A#20B#23#28C#29", name.asString(false));
        assertTrue(ASName.k_A.compareTo(ASName.k_B) < 0);
    }
}
