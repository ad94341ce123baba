package com.adobe.pdfjt.core.license;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFJTLicenseException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check that PDFDocument runs before it opens or creates a document. With the
 * License4J stand-in no licence passes it.
 */
class LicenseManagerTest
{
    @TempDir
    Path dir;

    @AfterEach
    void reset()
    {
        LicenseManager.resetLicenseValidity();
    }

    @Test
    void refusesWhenNoLicenceFileIsPresent()
    {
        LicenseManager.setLicensePath(dir.toString());
        PDFIOException e = assertThrows(PDFIOException.class, LicenseManager::validateLicense);
        assertInstanceOf(PDFJTLicenseException.class, e.getCause());
        assertTrue(e.getCause().getMessage().startsWith("License was not found"));
    }

    @Test
    void refusesALicenceFile() throws Exception
    {
        Files.write(dir.resolve("pdfjt.l4j"), "any licence text".getBytes());
        LicenseManager.setLicensePath(dir.toString());
        PDFIOException e = assertThrows(PDFIOException.class, LicenseManager::validateLicense);
        assertTrue(e.getCause().getMessage().startsWith("Invalid license(s)"));
    }
}
