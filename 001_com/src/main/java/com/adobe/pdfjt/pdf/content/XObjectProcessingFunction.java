/*
 * Handles an XObject that a stateful handler reaches through Do, instead of running a form's
 * content back through that same handler.
 */
package com.adobe.pdfjt.pdf.content;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;

/**
 * What a stateful handler does with an XObject invoked by Do, in place of processing a form's
 * content with itself.
 */
public interface XObjectProcessingFunction
{
    void process(PDFXObject xobject) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
