/*
 * Tries to open a document while LicenseManager points at a folder the test controls, and checks
 * that the licence refusal comes out as a PDFIOException whose cause is a PDFJTLicenseException
 * with a distinct message for each case. The licence path and validity are static state in
 * LicenseManager, so each test sets the path before opening, and the AfterEach hook resets the
 * validity between tests.
 */
package com.adobe.pdfjt.core.license;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFJTLicenseException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.internal.io.ByteArrayByteReader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check that PDFDocument runs before it opens or creates a document. With the
 * License4J stand-in no licence passes it, so no document opens.
 */
class LicenseManagerTest
{
    @TempDir
    Path dir;

    @AfterEach
    void reset()
    {
        // Runs after every test, so the validity reached by one open attempt is not carried into
        // the next test, whatever order JUnit picks.
        LicenseManager.resetLicenseValidity();
    }

    @Test
    void refusesWhenNoLicenceFileIsPresent()
    {
        LicenseManager.setLicensePath(dir.toString());
        PDFIOException e = assertThrows(PDFIOException.class, this::openDocument);
        assertInstanceOf(PDFJTLicenseException.class, e.getCause());
        // The empty temporary folder gives the "not found" branch, not the "invalid" one.
        assertTrue(e.getCause().getMessage().startsWith("License was not found"));
    }

    @Test
    void refusesALicenceFile() throws Exception
    {
        // A file with this name is enough for the licence to be found; its content is then
        // refused, which gives the other message.
        Files.write(dir.resolve("pdfjt.l4j"), "any licence text".getBytes());
        LicenseManager.setLicensePath(dir.toString());
        PDFIOException e = assertThrows(PDFIOException.class, this::openDocument);
        assertTrue(e.getCause().getMessage().startsWith("Invalid license(s)"));
    }

    private void openDocument() throws Exception
    {
        // Minimal header and EOF bytes; both tests expect the failure from the licence check, so
        // whether these bytes would parse is not what is tested.
        PDFDocument.newInstance(new ByteArrayByteReader("%PDF-1.4\n%%EOF\n".getBytes()), PDFOpenOptions.newInstance());
    }
}
