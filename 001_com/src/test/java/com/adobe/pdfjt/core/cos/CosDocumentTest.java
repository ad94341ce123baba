/*
 * Tests CosDocument on PDFs built in memory: hand-written files with a classic cross-reference
 * table, a hybrid file with an xref stream, and files that PDFBox made and encrypted. Each test
 * opens the bytes through open and closes the document in finally. Saves go to a
 * ByteArrayByteWriter and are checked by reopening them or by reading them with PDFBox.
 */
package com.adobe.pdfjt.core.cos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.internal.io.ByteArrayByteWriter;
import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.stream.IO;
import com.adobe.pdfjt.core.encryption.SecurityKeyPasswordImpl;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;

/**
 * Reads a PDF made here (objects, a cross-reference table, streams through FlateDecode,
 * ASCIIHexDecode and ASCII85Decode) with CosDocument, and writes it back.
 */
class CosDocumentTest
{
    /**
     * Twenty copies of a 42-byte content-stream line, 840 bytes in all; every sample stream must
     * decode back to exactly these bytes.
     */
    private static final byte[] TEXT = "BT /F1 12 Tf 72 712 Td (Hello, COS) Tj ET\n".repeat(20).getBytes(StandardCharsets.US_ASCII);

    private static final ASName STREAMS = ASName.create("Streams");

    private static CosDocument open(ByteReader reader) throws Exception
    {
        return CosDocument.newDocument(reader, new CosOpenOptions() {});
    }

    /** The decoded data of the stream at index in the catalog's /Streams array. */
    private static byte[] decoded(CosDocument doc, int index) throws Exception
    {
        // In samplePdf, indexes 0, 1 and 2 of /Streams are objects 3, 4 and 5, with the filters
        // FlateDecode, ASCIIHexDecode then FlateDecode, and ASCII85Decode.
        CosStream stream = (CosStream) doc.getRoot().getCosArray(STREAMS).get(index);
        return IO.inputByteStreamToArray(stream.getStreamDecoded());
    }

    @Test
    void readsObjectsAndDecodesFilteredStreams() throws Exception
    {
        CosDocument doc = open(new ByteArrayByteReader(samplePdf()));
        try
        {
            assertSame(ASName.k_Catalog, doc.getRoot().getName(ASName.k_Type));
            assertEquals(0, ((CosDictionary) doc.getIndirectObjectByNumber(2)).getInt(ASName.k_Count).intValue());
            assertArrayEquals(TEXT, decoded(doc, 0));
            assertArrayEquals(TEXT, decoded(doc, 1));
            assertArrayEquals(TEXT, decoded(doc, 2));
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void savesAndReadsBack() throws Exception
    {
        CosDocument doc = open(new ByteArrayByteReader(samplePdf()));
        ByteArrayByteWriter out = new ByteArrayByteWriter();
        try
        {
            // The change is made before the save, so the reopened file carrying /Lang shows that
            // the full save wrote the edited catalog.
            doc.getRoot().put(ASName.create("Lang"), doc.createCosString("en-GB"));
            doc.save(out, new CosSaveParams(CosSaveParams.SAVE_STYLE_FULL));
            // The document goes on with the data just written.
            assertArrayEquals(TEXT, decoded(doc, 1));
        }
        finally
        {
            doc.close();
        }

        CosDocument again = open(out);
        try
        {
            assertEquals("en-GB", again.getRoot().getString(ASName.create("Lang")).asString());
            assertArrayEquals(TEXT, decoded(again, 0));
            assertArrayEquals(TEXT, decoded(again, 1));
            assertArrayEquals(TEXT, decoded(again, 2));
        }
        finally
        {
            again.close();
        }
    }

    @Test
    void opensAnEncryptedFileWithItsPasswordsAndSavesIt() throws Exception
    {
        // The same bytes feed two separate documents: one fails to unlock with a wrong password,
        // the other unlocks with the owner password.
        byte[] pdf = encryptedPdf();
        CosDocument wrong = open(new ByteArrayByteReader(pdf));
        try
        {
            // open(wrong) already succeeded above, so the failure comes from unlock, not from
            // opening; an encrypted file opens without a password.
            assertEquals("Wrong password", assertThrows(PDFSecurityAuthorizationException.class,
                () -> unlock(wrong, "wrong")).getMessage());
        }
        finally
        {
            wrong.close();
        }

        CosDocument doc = open(new ByteArrayByteReader(pdf));
        ByteArrayByteWriter out = new ByteArrayByteWriter();
        try
        {
            unlock(doc, "owner");
            assertArrayEquals(TEXT, pageContents(doc));
            doc.save(out, new CosSaveParams(CosSaveParams.SAVE_STYLE_FULL));
        }
        finally
        {
            doc.close();
        }

        byte[] saved = new byte[(int) out.length()];
        out.read(0, saved, 0, saved.length);
        // PDFBox must read the saved file with the user password and get TEXT back from the page
        // contents.
        try (PDDocument check = PDDocument.load(saved, "user"))
        {
            assertArrayEquals(TEXT, check.getPage(0).getContents().readAllBytes());
        }
    }

    @Test
    void decryptsAStreamShorterThanOneCipherBlock() throws Exception
    {
        // Four bytes, shorter than one 16-byte AES block, with no filter, so the decrypted bytes
        // are compared directly.
        byte[] shortText = "0 g\n".getBytes(StandardCharsets.US_ASCII);
        CosDocument doc = open(new ByteArrayByteReader(encryptedPdf(shortText, null)));
        try
        {
            unlock(doc, "user");
            assertArrayEquals(shortText, pageContents(doc));
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void getsTheValueOfAPageTreeWhosePageLeadsBackToItsParent() throws Exception
    {
        CosDocument doc = open(new ByteArrayByteReader(onePagePdf()));
        try
        {
            // getValue turns the catalog into Java maps and lists. The page's /Parent leads back
            // to the page tree, a cycle, and assertSame expects it to come back as the very same
            // map.
            Map<?, ?> pages = (Map<?, ?>) ((Map<?, ?>) doc.getRoot().getValue()).get("Pages");
            Map<?, ?> page = (Map<?, ?>) ((List<?>) pages.get("Kids")).get(0);
            assertSame(pages, page.get("Parent"));
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void freesDuplicateResourcesOfAFormThatSharesThePageResources() throws Exception
    {
        // The page resources (object 4) list form Fm1 (object 5), and the form's own /Resources is
        // object 4 again, so the resources reach themselves through the form.
        CosDocument doc = open(new ByteArrayByteReader(classicPdf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Resources 4 0 R /Contents 6 0 R >>",
            "<< /XObject << /Fm1 5 0 R >> >>",
            "<< /Type /XObject /Subtype /Form /BBox [0 0 10 10] /Resources 4 0 R /Length 5 >>\nstream\n0 0 m\nendstream",
            "<< /Length 7 >>\nstream\n/Fm1 Do\nendstream")));
        try
        {
            doc.freeDuplicateResources();
            CosDictionary xObjects = ((CosDictionary) doc.getIndirectObjectByNumber(4)).getCosDictionary(ASName.k_XObject);
            // After freeDuplicateResources, /Fm1 must still be the indirect object number 5.
            assertEquals(5, xObjects.get(ASName.create("Fm1")).getObjNum());
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void readsObjectsListedOnlyInTheXRefStreamOfAHybridFile() throws Exception
    {
        CosDocument doc = open(new ByteArrayByteReader(hybridPdf()));
        try
        {
            // Object 4 appears only in the xref stream, as a compressed entry in object stream 3,
            // so reaching /Extra shows that the trailer's /XRefStm was read.
            assertSame(ASName.create("Packed"), doc.getRoot().getCosDictionary(ASName.create("Extra")).getName(ASName.k_Type));
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void rejectsDataThatIsNoPdf()
    {
        // Plain text with no %PDF header and no xref must fail while opening, with
        // PDFCosParseException.
        byte[] notPdf = "just some text, no header, no xref".getBytes(StandardCharsets.US_ASCII);
        assertThrows(PDFCosParseException.class, () -> open(new ByteArrayByteReader(notPdf)));
    }

    /** Unlocks as PDFDocument.unlock does, with the security manager of a password key. */
    private static void unlock(CosDocument doc, String password) throws Exception
    {
        // Builds a password security key from the document and the password bytes, and makes its
        // security manager the decryption manager.
        doc.getEncryption().setDecryptionSecurityManager(new SecurityKeyPasswordImpl()
            .makeSecurityKey(doc, password.getBytes(StandardCharsets.US_ASCII), null).getSecurityManager());
        // Authentication must follow setting the manager; with a wrong password it throws
        // PDFSecurityAuthorizationException, as the first encrypted test expects.
        doc.getEncryption().authenticateDecryption(null);
    }

    private static byte[] pageContents(CosDocument doc) throws Exception
    {
        // The page tree's first kid is the page; the cast requires its /Contents to be a single
        // stream, as encryptedPdf writes it.
        CosDictionary page = (CosDictionary) doc.getRoot().getCosDictionary(ASName.k_Pages).getCosArray(ASName.k_Kids).get(0);
        return IO.inputByteStreamToArray(((CosStream) page.get(ASName.k_Contents)).getStreamDecoded());
    }

    // ---- the sample files ----

    /** One empty page, written by PDFBox. */
    private static byte[] onePagePdf() throws Exception
    {
        try (PDDocument pdf = new PDDocument())
        {
            pdf.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }

    /** One page holding TEXT through FlateDecode, AES-128 encrypted by PDFBox (user "user", owner "owner"). */
    private static byte[] encryptedPdf() throws Exception
    {
        return encryptedPdf(TEXT, COSName.FLATE_DECODE);
    }

    /** One page holding contents through filter (none when null), encrypted as encryptedPdf(). */
    private static byte[] encryptedPdf(byte[] contents, COSName filter) throws Exception
    {
        try (PDDocument pdf = new PDDocument())
        {
            PDPage page = new PDPage();
            page.setContents(new PDStream(pdf, new ByteArrayInputStream(contents), filter));
            pdf.addPage(page);
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", new AccessPermission());
            policy.setEncryptionKeyLength(128);
            policy.setPreferAES(true);
            pdf.protect(policy);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }


    private static byte[] samplePdf()
    {
        // Stream 3 holds the deflated TEXT; stream 4 holds those same deflated bytes again as hex,
        // so its filters run ASCIIHexDecode first and then FlateDecode.
        byte[] flate = deflate(TEXT);
        byte[] hex = (toHex(flate) + ">").getBytes(StandardCharsets.US_ASCII);
        // ASCII85 of the plain TEXT, closed by the '~>' end marker, so stream 5 has no Flate
        // stage.
        byte[] a85 = (toAscii85(TEXT) + "~>").getBytes(StandardCharsets.US_ASCII);

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        // The second line's four bytes above 127 mark the file as binary; write turns each of
        // these chars into one byte.
        write(pdf, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        // Each offset is taken just before its object is written, so offsets[k] is where object
        // k+1 starts, in xref order.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R /Streams [3 0 R 4 0 R 5 0 R] >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [] /Count 0 >>\nendobj\n");
        offsets.add(pdf.size());
        streamObject(pdf, 3, "/Filter /FlateDecode", flate);
        offsets.add(pdf.size());
        streamObject(pdf, 4, "/Filter [/ASCIIHexDecode /FlateDecode]", hex);
        offsets.add(pdf.size());
        streamObject(pdf, 5, "/Filter /ASCII85Decode", a85);
        int xref = pdf.size();
        // Entry 0 heads the free list with generation 65535; together with the five objects it
        // gives /Size 6.
        write(pdf, "xref\n0 6\n0000000000 65535 f\r\n");
        for (int off : offsets)
        {
            // Each entry is exactly 20 bytes: 10 offset digits, a space, 5 generation digits, a
            // space, 'n' and CRLF; offset 15 becomes 0000000015 00000 n.
            write(pdf, String.format("%010d 00000 n\r\n", off));
        }
        write(pdf, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    /** A PDF with a cross-reference table whose objects 1, 2, ... have these bodies; object 1 is the catalog. */
    private static byte[] classicPdf(String... bodies)
    {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < bodies.length; i++)
        {
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + bodies[i] + "\nendobj\n");
        }
        int xref = pdf.size();
        // The subsection starts at 0 and counts the bodies plus the free entry, so six bodies give
        // '0 7' and /Size 7.
        write(pdf, "xref\n0 " + (bodies.length + 1) + "\n0000000000 65535 f\r\n");
        for (int off : offsets)
        {
            write(pdf, String.format("%010d 00000 n\r\n", off));
        }
        write(pdf, "trailer\n<< /Size " + (bodies.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    /**
     * A hybrid-reference file without /Prev: the table lists objects 0 to 3, and the xref stream
     * named by the trailer's /XRefStm lists object 4, held in object stream 3.
     */
    private static byte[] hybridPdf()
    {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.5\n");
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R /Extra 4 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [] /Count 0 >>\nendobj\n");
        offsets.add(pdf.size());
        // An object stream with /N 1 holding object 4: the header pairs object 4 with offset 0,
        // and /First 4 skips the 4-byte header to where the object starts.
        streamObject(pdf, 3, "/Type /ObjStm /N 1 /First 4", "4 0\n<< /Type /Packed >>".getBytes(StandardCharsets.US_ASCII));
        int xrefStream = pdf.size();
        // /W [1 2 1] gives each entry fields of 1, 2 and 1 bytes; the single entry, for object 4
        // per /Index [4 1], is type 2 (compressed) in object stream 3 at index 0.
        streamObject(pdf, 5, "/Type /XRef /Size 6 /W [1 2 1] /Index [4 1]", new byte[] { 2, 0, 3, 0 });
        int xref = pdf.size();
        write(pdf, "xref\n0 4\n0000000000 65535 f\r\n");
        for (int off : offsets)
        {
            write(pdf, String.format("%010d 00000 n\r\n", off));
        }
        write(pdf, "trailer\n<< /Size 6 /Root 1 0 R /XRefStm " + xrefStream + " >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void streamObject(ByteArrayOutputStream pdf, int num, String filter, byte[] data)
    {
        // /Length counts only the data, not the newline written before endstream.
        write(pdf, num + " 0 obj\n<< /Length " + data.length + " " + filter + " >>\nstream\n");
        pdf.writeBytes(data);
        write(pdf, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream out, String s)
    {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] deflate(byte[] data)
    {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished())
        {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static String toHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            // The & 0xff keeps the byte within 0..255, so -1 is written as ff rather than
            // ffffffff.
            sb.append(String.format("%02x", data[i] & 0xff));
            // Breaks the line after every 32 bytes (64 hex digits); ASCIIHexDecode ignores
            // whitespace.
            if (i % 32 == 31)
            {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private static String toAscii85(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 4)
        {
            int n = Math.min(4, data.length - i);
            long word = 0;
            for (int j = 0; j < 4; j++)
            {
                // Packs the bytes big-endian into the low 32 bits of a long, so the unsigned value
                // stays non-negative for the modulus below.
                word = (word << 8) | (j < n ? data[i + j] & 0xff : 0);
            }
            // Only a full group of four zero bytes becomes 'z'; a shorter zero group is written
            // out in digits.
            if (word == 0 && n == 4)
            {
                sb.append('z');
                continue;
            }
            char[] group = new char[5];
            for (int j = 4; j >= 0; j--)
            {
                // Fills the base-85 digits from the right, with '!' standing for 0; the word 170
                // (2·85+0) becomes !!!#!.
                group[j] = (char) ('!' + word % 85);
                word /= 85;
            }
            // A group of n bytes keeps n+1 digits and drops the padding ones; TEXT has 840 bytes,
            // so every group here is full.
            sb.append(group, 0, n + 1);
        }
        return sb.toString();
    }
}
