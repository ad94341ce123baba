/*
 * Maps each PDFDocument to one field registry and hands that instance to every caller. The map is
 * static and guarded by its own monitor, so concurrent requests still get a single registry per
 * document. Entries are removed explicitly on close, and the weak keys also let them disappear
 * once a document is no longer reachable.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one field registry per open document. The registry is made on first request and dropped
 * when the document is closed, so every caller of one document sees the same fields.
 */
public class PDDoc2CPDFields extends CPDFields
{
    /**
     * Keys are weak, so an entry may vanish after its document becomes unreachable even if close
     * was never reported.
     */
    private static final Map<PDFDocument, PDDoc2CPDFields> registries =
        new WeakHashMap<PDFDocument, PDDoc2CPDFields>();

    private PDDoc2CPDFields(PDFDocument pdDoc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(pdDoc);
    }

    /**
     * The field registry of the document. With create false, null is returned when none was made
     * yet.
     */
    public static PDDoc2CPDFields GetCPDFieldsFromPDDoc(PDFDocument pdDoc, boolean create)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        synchronized (registries)
        {
            PDDoc2CPDFields fields = registries.get(pdDoc);
            // Creation happens inside the lock, so two threads cannot each build a registry. If
            // the constructor throws, nothing is stored.
            if (fields == null && create)
            {
                fields = new PDDoc2CPDFields(pdDoc);
                registries.put(pdDoc, fields);
            }
            return fields;
        }
    }

    /**
     * Drops the field registry of a document that is being closed.
     */
    public static void DeleteCPDFieldsOnDidCloseProc(PDFDocument pdDoc)
    {
        synchronized (registries)
        {
            // Removing a document that has no registry does nothing. A later request with create
            // true builds a fresh registry.
            registries.remove(pdDoc);
        }
    }
}
