/*
 * Exercises the PDF/A XMP schema model: merging two properties with the same name, the validity
 * check of a value type, the natural order of fields, and the copy constructor of a schema.
 */
package com.adobe.pdfjt.services.pdfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PDFAXMPSchemaTest
{
    @Test
    void mergesPropertiesThatBothLackAType()
    {
        PDFAXMPSchema.PDFAXMPProperty a = new PDFAXMPSchema.PDFAXMPProperty();
        a.setName("Trapped");
        PDFAXMPSchema.PDFAXMPProperty b = new PDFAXMPSchema.PDFAXMPProperty();
        b.setName("Trapped");
        b.setDescription("trapping state");

        // Neither property has a type, and the merge still succeeds and fills a's missing
        // description from b.
        assertTrue(a.mergeProperty(b));
        assertEquals("trapping state", a.getDescription());
    }

    @Test
    void typeWithoutPrefixIsInvalid()
    {
        PDFAXMPSchema.PDFAXMPType type = new PDFAXMPSchema.PDFAXMPType();
        type.setType("Dimensions");
        type.setURI("http://ns.adobe.com/xap/1.0/sType/Dimensions#");
        type.setDescription("width and height");

        // Type, URI and description are all set; only the prefix is missing, and that alone makes
        // the type invalid.
        assertFalse(type.isValid());
    }

    @Test
    void sortsFieldsByName()
    {
        PDFAXMPSchema.PDFAXMPField w = new PDFAXMPSchema.PDFAXMPField();
        w.setName("w");
        PDFAXMPSchema.PDFAXMPField h = new PDFAXMPSchema.PDFAXMPField();
        h.setName("h");
        List<PDFAXMPSchema.PDFAXMPField> fields = new ArrayList<PDFAXMPSchema.PDFAXMPField>();
        fields.add(w);
        fields.add(h);

        // Sorts by the fields' own compareTo; added as w then h, they come out with h first.
        Collections.sort(fields);

        assertEquals("h", fields.get(0).getName());
    }

    @Test
    void copyKeepsDescriptionAndPrefixIsRequired()
    {
        PDFAXMPSchema schema = new PDFAXMPSchema("http://ns.adobe.com/pdfx/1.3/", "pdfx", "PDF/X ID Schema");
        schema.setPrefixIsRequired(true);

        // The copy must keep the description and the required-prefix flag, which was set with the
        // setter after construction.
        PDFAXMPSchema copy = new PDFAXMPSchema(schema);

        assertEquals("PDF/X ID Schema", copy.getDescription());
        assertTrue(copy.getPrefixIsRequired());
    }
}
