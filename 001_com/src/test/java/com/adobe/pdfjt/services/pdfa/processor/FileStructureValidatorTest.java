/*
 * Builds a minimal one-page PDF in memory whose trailer carries a chosen ID entry, opens it as a
 * CosDocument and runs the trailer check against a fresh error filter. The test passes when the
 * filter's collected codes include the odd-hex-string code. The document is closed whether or not
 * the check throws.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAFileStructureErrorCode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FileStructureValidatorTest
{
    /** A one-page file whose trailer carries the given ID entry. */
    private static byte[] pdfWithId(String id)
    {
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each xref entry is exactly 20 bytes: ten offset digits, a space, five generation digits,
        // a space, a keyword and CRLF. The first entry is the free head object 0 with generation
        // 65535.
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f\r\n");
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        for (int i = 0; i < objects.length; i++)
        {
            xref.append(String.format("%010d 00000 n\r\n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        // startxref must point at the first byte of the xref keyword, which is where the buffer
        // ends after the last object.
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 4 /Root 1 0 R /ID " + id + " >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s)
    {
        // ISO-8859-1 maps every char below 256 to one byte, so character counts stay equal to byte
        // offsets.
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    @Test
    void oddHexIdInOneEntryArrayIsReported() throws Exception
    {
        // The ID holds seven hex digits inside a one-element array.
        CosDocument doc = CosDocument.newDocument(new ByteArrayByteReader(pdfWithId("[<0A1B2C3>]")), new CosOpenOptions() {});
        try
        {
            FileStructureErrorFilter errors = new FileStructureErrorFilter();
            FileStructureValidator.checkTrailer(doc.getStream(), null, doc, errors, null);
            assertTrue(errors.errors.errorCodeSet(PDFAFileStructureErrorCode.hexStrEvenNumCharsNotPresent));
        }
        finally
        {
            doc.close();
        }
    }
}
