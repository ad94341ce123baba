/*
 * Brackets a Protocol call with a PDFDocument. The constructor reads the protocol's current
 * document and passes setDocument the new one, and destroy passes back the recorded one, so every
 * construction must be followed by destroy, usually in a finally block. When the protocol is null,
 * both steps do nothing.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.pdf.document.PDFDocument;

public class ProtocolContext {
    public ProtocolContext(final Protocol protocol,
        final PDFDocument pdfDocument) {
        mpdfProtocol = protocol;
        mpdfPrevDoc = null;
        // If there is a protocol, then set PDFDocument in it
        if (mpdfProtocol != null) {
            mpdfPrevDoc = mpdfProtocol.getDocument();
            mpdfProtocol.setDocument(pdfDocument);
        }
    }

    public void destroy() {
        // set back the previous PDFDocument instance
        if (mpdfProtocol != null) {
            mpdfProtocol.setDocument(mpdfPrevDoc);
        }
    }

    private Protocol mpdfProtocol;
    private PDFDocument mpdfPrevDoc;
}
