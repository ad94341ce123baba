/*
 * Makes a two-page PDF with PDFBox in memory, reopens the bytes as a CosDocument, and checks that
 * PDFPrepressUtils.isPageArray accepts the Kids array of the page tree root.
 */
package com.adobe.pdfjt.pdf.interchange.prepress;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.core.types.ASName;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

/**
 * Checks the page-array test of the separation info on the Kids of a PDF made here.
 */
class PDFPrepressUtilsTest
{
    @Test
    void kidsOfThePageTreeAreAPageArray() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pdf = new PDDocument())
        {
            // Two pages, so Kids holds more than one entry.
            pdf.addPage(new PDPage());
            pdf.addPage(new PDPage());
            pdf.save(out);
        }

        // Reading the saved bytes back means Kids holds indirect references to page dictionaries,
        // as in a real file.
        CosDocument doc = CosDocument.newDocument(new ByteArrayByteReader(out.toByteArray()), new CosOpenOptions() {});
        try
        {
            // From the catalog to /Pages and then to /Kids; PDFBox puts both pages directly under
            // the root node.
            CosArray kids = doc.getRoot().getCosDictionary(ASName.k_Pages).getCosArray(ASName.k_Kids);
            assertTrue(PDFPrepressUtils.isPageArray(kids));
        }
        finally
        {
            doc.close();
        }
    }
}
