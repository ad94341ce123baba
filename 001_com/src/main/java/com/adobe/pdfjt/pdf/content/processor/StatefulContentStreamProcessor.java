/*
 * Keeps a stateful handler's content stack in step with processing: each content is pushed before
 * its instructions run and popped afterwards. The handler can then resolve resources against the
 * content being processed.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.StatefulOperatorHandler;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * A processor for stateful handlers: while a content is processed it is on the handler's
 * content stack, so that the handler looks its resources up in it.
 */
public class StatefulContentStreamProcessor extends ContentStreamProcessor
{
    public StatefulContentStreamProcessor(StatefulOperatorHandler handler)
    {
        super(handler);
    }

    /**
     * Processes the content with it on top of the handler's content stack.
     */
    @Override
    public void process(Content content)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The cast holds because the only constructor accepts a StatefulOperatorHandler.
        StatefulOperatorHandler handler = (StatefulOperatorHandler)this.operatorHandler;
        handler.getContentStack().push(content);
        try
        {
            super.process(content);
        }
        finally
        {
            // Popping in finally keeps the stack balanced even when processing throws partway
            // through.
            handler.getContentStack().pop();
        }
    }

    /**
     * Processes the page's content with the page's resources.
     */
    public void process(PDFPage page)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This call goes through the overridden process(Content), so the page's content is pushed
        // too.
        process(Content.newInstance(page));
    }
}
