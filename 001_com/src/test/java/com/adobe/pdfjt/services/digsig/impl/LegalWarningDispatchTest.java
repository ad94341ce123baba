/*
 * Each test builds a small PDF with PDFBox, saves it to bytes and reopens those bytes as a
 * CosDocument. It then runs a Traverser with a LegalWarningDispatch over the object graph from the
 * root and checks which warning keys appear in the counts map. The first PDF has a Requirement
 * with no /RH, which must not count a requirement handler. The second has a stream whose sole
 * filter is /Crypt with a /Name other than Identity, which must count a crypt filter but no
 * external stream.
 */
package com.adobe.pdfjt.services.digsig.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.core.traverser.Traverser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

/**
 * Runs the legal warning dispatcher over the objects of a PDF made with PDFBox.
 */
class LegalWarningDispatchTest
{
    @Test
    void requirementWithoutHandlersCountsNoHandler() throws Exception
    {
        // A requirement dictionary without the optional /RH entry.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pdf = new PDDocument())
        {
            COSDictionary requirement = new COSDictionary();
            requirement.setItem(COSName.TYPE, COSName.getPDFName("Requirement"));
            requirement.setItem(COSName.S, COSName.getPDFName("EnableJavaScripts"));
            COSArray requirements = new COSArray();
            requirements.add(requirement);
            // The Requirements array hangs off the catalog, so the traversal from the root reaches
            // it.
            pdf.getDocumentCatalog().getCOSObject().setItem(COSName.getPDFName("Requirements"), requirements);
            pdf.save(out);
        }

        // An anonymous subclass of CosOpenOptions with nothing overridden opens the document with
        // default options.
        CosDocument doc = CosDocument.newDocument(new ByteArrayByteReader(out.toByteArray()), new CosOpenOptions() {});
        try
        {
            Map counts = new HashMap();
            // The traversal must report true, and the map is read only after it has finished.
            assertTrue(new Traverser(new LegalWarningDispatch(counts, false, false)).traverseCosGraph(doc.getRoot()));
            assertFalse(counts.containsKey(LegalWarning.k_DocHasRequirementHandler));
        }
        finally
        {
            // Closing in finally releases the document even when an assertion fails.
            doc.close();
        }
    }

    @Test
    void soleCryptFilterWithNameCountsCryptFilter() throws Exception
    {
        // A stream whose only filter is /Crypt, naming a crypt filter that is not /Identity.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pdf = new PDDocument())
        {
            COSStream stream = pdf.getDocument().createCOSStream();
            // Raw output stores the bytes without applying any filter, so the stream holds the
            // three bytes exactly as written.
            try (OutputStream raw = stream.createRawOutputStream())
            {
                raw.write(new byte[] {1, 2, 3});
            }
            COSDictionary parms = new COSDictionary();
            // /Name in DecodeParms names the crypt filter the stream uses.
            parms.setItem(COSName.NAME, COSName.getPDFName("MyFilter"));
            stream.setItem(COSName.FILTER, COSName.getPDFName("Crypt"));
            stream.setItem(COSName.DECODE_PARMS, parms);
            pdf.getDocumentCatalog().getCOSObject().setItem(COSName.getPDFName("Data"), stream);
            pdf.save(out);
        }

        CosDocument doc = CosDocument.newDocument(new ByteArrayByteReader(out.toByteArray()), new CosOpenOptions() {});
        try
        {
            Map counts = new HashMap();
            assertTrue(new Traverser(new LegalWarningDispatch(counts, false, false)).traverseCosGraph(doc.getRoot()));
            assertTrue(counts.containsKey(LegalWarning.k_DocHasCryptFilter));
            // The stream's data sits inside the file (no /F entry), so the external streams key
            // must stay absent.
            assertFalse(counts.containsKey(LegalBaseWarning.k_ExternalStreams));
        }
        finally
        {
            doc.close();
        }
    }
}
