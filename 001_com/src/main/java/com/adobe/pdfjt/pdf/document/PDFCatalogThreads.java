/*
 * Provides a typed list view over a COS array of article threads, the form in which the catalog
 * stores its Threads entry. newInstance wraps a fresh array created for a document. getInstance
 * returns null for a null COS object and otherwise reuses the cached wrapper for that object, so
 * repeated lookups share one instance. itemInstantiator converts each stored COS element into a
 * PDFThread.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFThread;

public class PDFCatalogThreads extends PDFCosArrayList<PDFThread> {
    public static PDFCatalogThreads newInstance(PDFDocument document) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return new PDFCatalogThreads(PDFCosObject.newCosArray(document));
    }

    public static PDFCatalogThreads getInstance(CosObject cosObject) throws PDFInvalidDocumentException {
        PDFCatalogThreads threads = null;
        if (PDFCosObject.checkNullCosObject(cosObject) != null) {
            PDFCatalogThreads cachedInstance = PDFCosObject.getCachedInstance(cosObject, PDFCatalogThreads.class);
            if (cachedInstance == null) {
                threads = new PDFCatalogThreads(cosObject);
            } else {
                threads = cachedInstance;
            }
        }
        return threads;
    }

    /**
     * Private, so instances come only from newInstance or getInstance.
     */
    private PDFCatalogThreads(CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    @Override
    public PDFThread itemInstantiator(CosObject cosObject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return PDFThread.getInstance(cosObject);
    }
}
