/*
 * Tests UCFContainer round trips. One test builds a container holding a compressed file, saves it,
 * checks the saved bytes with java.util.zip and then reopens them; the other feeds the container
 * bytes that are not a ZIP archive.
 */
package com.adobe.internal.ucf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.internal.io.ByteArrayByteWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class UCFContainerTest
{
    /**
     * 200 lines of 12 bytes, 2400 bytes in all, repetitive enough for deflate to compress; both
     * readbacks below must return exactly these bytes.
     */
    private static final byte[] XML = "<navigator>\n".repeat(200).getBytes(StandardCharsets.UTF_8);

    @Test
    void savesAZipThatReadsBack() throws Exception
    {
        UCFContainer container = new UCFContainer(new UCFOpenOptions(), "application/vnd.adobe.pdf-navigator");
        UCFFile nav = new UCFFile(container, "navigator.xml");
        nav.setDataCompressed(new ByteArrayByteReader(XML));
        container.addFile(nav);
        ByteArrayByteWriter out = new ByteArrayByteWriter();
        container.save(out);
        container.close();

        // Any ZIP reader sees the mimetype first and stored, then the deflated file.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        ZipEntry first = zip.getNextEntry();
        assertEquals("mimetype", first.getName());
        assertEquals(ZipEntry.STORED, first.getMethod());
        assertEquals("navigator.xml", zip.getNextEntry().getName());
        assertArrayEquals(XML, zip.readAllBytes());

        UCFContainer again = new UCFContainer(new UCFOpenOptions(), out);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The file was saved as navigator.xml but is looked up here as NAVIGATOR.XML, so the test
        // expects getFile to match names regardless of case.
        again.getFile("NAVIGATOR.XML").copyData(data);
        assertArrayEquals(XML, data.toByteArray());
        assertEquals(XML.length, again.getFile("navigator.xml").getSizeUncomp());
        again.close();
        // After close, the container refuses access, here by index, with UCFInvalidStateException.
        assertThrows(UCFInvalidStateException.class, () -> again.getFile(0));
    }

    @Test
    void rejectsBytesThatAreNoZip()
    {
        assertThrows(UCFInvalidDocumentException.class,
            () -> new UCFContainer(new UCFOpenOptions(), new ByteArrayByteReader(new byte[100])));
    }
}
