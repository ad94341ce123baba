/*
 * Wraps a PDFDocument in a listener registry whose add, remove and change notifications have empty
 * bodies and whose listener iterator is null, so registering or changing listeners triggers no
 * work here.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.pdf.document.listener.DocumentListenerRegistryBase;

import java.util.Iterator;

class DocumentListenerRegistryImpl extends DocumentListenerRegistryBase {
    DocumentListenerRegistryImpl(PDFDocument pdfDocument) {
        super(pdfDocument);
    }

    @Override
    protected void notifyListenerAdded(Object obj, ListenerEntry listenerEntry) {
    }

    @Override
    protected void notifyListenerRemoved(Object obj, ListenerEntry listenerEntry) {
    }

    @Override
    protected void notifyListenerChanged(Object obj, ListenerEntry listenerEntry) {
    }

    @Override
    protected Iterator getListenerIterator() {
        return null;
    }
}
