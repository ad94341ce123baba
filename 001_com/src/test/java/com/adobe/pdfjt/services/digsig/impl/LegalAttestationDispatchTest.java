/*
 * Saves a one-page PDF with PDFBox whose resources hold a form XObject carrying a /Ref dictionary,
 * reopens it as a CosDocument, and walks its objects from the catalog with a Traverser that drives
 * LegalAttestationDispatch. The dispatcher writes its findings into the map it is given, keyed by
 * LegalAttestationWarning values with Integer counts. The test expects exactly one external
 * reference XObject.
 */
package com.adobe.pdfjt.services.digsig.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.internal.io.ByteArrayByteReader;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosOpenOptions;
import com.adobe.pdfjt.core.traverser.Traverser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.junit.jupiter.api.Test;

/**
 * Runs the legal attestation dispatcher over the objects of a PDF made with PDFBox.
 */
class LegalAttestationDispatchTest
{
    @Test
    void referenceXObjectWithFileNameIsCounted() throws Exception
    {
        // A reference XObject whose /Ref names the target file by a string file specification.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pdf = new PDDocument())
        {
            PDPage page = new PDPage();
            PDFormXObject form = new PDFormXObject(pdf);
            COSDictionary ref = new COSDictionary();
            ref.setString(COSName.F, "other.pdf");
            // Names page 0 of the target file.
            ref.setInt(COSName.PAGE, 0);
            // Ref goes into the form's stream dictionary, which is where the dispatcher has to
            // find it.
            form.getCOSObject().setItem(COSName.getPDFName("Ref"), ref);
            PDResources resources = new PDResources();
            // Registering the form under Fm0 in the page resources makes it reachable from the
            // catalog during traversal.
            resources.put(COSName.getPDFName("Fm0"), form);
            page.setResources(resources);
            pdf.addPage(page);
            pdf.save(out);
        }

        CosDocument doc = CosDocument.newDocument(new ByteArrayByteReader(out.toByteArray()), new CosOpenOptions() {});
        try
        {
            // Starts empty, so any count in it comes from this traversal.
            Map counts = new HashMap();
            // The traversal must report success before the counts mean anything.
            assertTrue(new Traverser(new LegalAttestationDispatch(counts)).traverseCosGraph(doc.getRoot()));
            // Exactly 1, so the single form is counted once.
            assertEquals(Integer.valueOf(1), counts.get(LegalAttestationWarning.k_ExternalRefXobjects));
        }
        finally
        {
            doc.close();
        }
    }
}
