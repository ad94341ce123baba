/*
 * Runs one content stream through the redaction handler and writes the result through a
 * RedactionContentWriter. The constructor stores the settings shared by every call on the same
 * page: document, redaction area, resources, options, handler, state, page index and OC redactor.
 * process first records a starting state entry and has the writer push state with k_gsave. It then
 * passes those settings, plus the per-call content, writer, CTM, resources, detected XObject
 * regions and counter, to a RedactionContentStreamHandler. A StatefulContentStreamProcessor drives
 * that handler, and afterwards the writer pops its states with k_grestore.
 */
package com.adobe.pdfjt.services.redaction.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.processor.StatefulContentStreamProcessor;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.services.redaction.RedactionHandler;
import com.adobe.pdfjt.services.redaction.RedactionOptions;

import java.awt.geom.Area;
import java.util.Map;
import java.util.Stack;

class ContentRedactor
{
    private OCRedactor ocRedactor;
    private PDFDocument document;
    private Area area;
    /**
     * Resources fixed at construction; process also takes its own resourcesState, and the handler
     * receives both.
     */
    private ResourcesState resourcesState;
    private RedactionOptions options;
    private RedactionHandler handler;
    private RedactionState state;
    private int pageIndex;

    ContentRedactor(
        PDFDocument document,
        Area area,
        ResourcesState resourcesState,
        RedactionOptions options,
        RedactionHandler handler,
        RedactionState state,
        int pageIndex,
        OCRedactor ocRedactor)
    {
        this.document = document;
        this.area = area;
        this.resourcesState = resourcesState;
        this.options = options;
        this.handler = handler;
        this.state = state;
        this.pageIndex = pageIndex;
        this.ocRedactor = ocRedactor;
    }

    void process(
        Content content,
        RedactionContentWriter writer,
        ASMatrix ctm,
        ResourcesState resourcesState,
        RedactionAdditionalInfo additionalInfo,
        Map<PDFXObjectForm, Map<ASMatrix, ASRectangle>> xObjectsRegionsDetected,
        XObjectsNumberWrapper objectsCount)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // The stack exists only for this call; pushState puts the starting CTM and an identity
        // text matrix on it.
        Stack<StateEntry> stack = new Stack<StateEntry>();
        RedactionFlags ai = new RedactionFlags();
        // The push happens before the processor starts, so everything the handler writes follows
        // the k_gsave the writer was given here.
        this.pushState(writer,
            ctm,
            ai,
            stack,
            ASMatrix.createIdentityMatrix(),
            RedactionUtils.k_gsave);

        RedactionContentStreamHandler redactor = new RedactionContentStreamHandler(
            this.document,
            this.area,
            this.resourcesState,
            options,
            this.handler,
            this.state,
            this.pageIndex,
            this.ocRedactor,
            content,
            writer,
            ctm,
            resourcesState,
            additionalInfo,
            xObjectsRegionsDetected,
            objectsCount);

        // process the content using the implementation
        StatefulContentStreamProcessor processor = new StatefulContentStreamProcessor(redactor);
        // The processor walks the instructions of content and calls back into redactor for each
        // one, keeping the graphics state current as it goes.
        processor.process(content);

        // k_grestore pairs with the k_gsave push made at the start; this line runs only when
        // processing returns normally, since an exception from the processor skips it.
        writer.popStates(RedactionUtils.k_grestore);
    }

    /**
     * Records the CTM, the text matrix and the flags' pathChanged value in a new StateEntry, then
     * has the writer push state with instruction i, so the stack and the writer advance together.
     */
    private void pushState(
        RedactionContentWriter writer,
        ASMatrix ctm,
        RedactionFlags ai,
        Stack<StateEntry> stack,
        ASMatrix textMatrix,
        Instruction i)
    throws PDFIOException
    {
        StateEntry stateEntry = new StateEntry();
        stateEntry.ctm = ctm;
        stateEntry.textMatrix = textMatrix;
        stateEntry.pathChanged = ai.pathChanged;
        stack.push(stateEntry);
        writer.pushStates(i);
    }
}
