/*
 * Drives a content stream through an operator handler. The overloads nest: a Content opens a
 * reader, the reader gives up instructions one at a time, and each instruction is dispatched
 * through the operator table. Both the reader and each instruction are closed even when processing
 * fails.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a content stream instruction by instruction and hands each to the operator handler,
 * through the content operator bound to its operator name (see ContentOperators). Instructions
 * whose operator is not known are skipped.
 */
public class ContentStreamProcessor
{
    /**
     * The no-argument constructor leaves this null, and operators then receive null as their
     * handler.
     */
    protected IOperatorHandler operatorHandler;

    /**
     * The content operators by operator name.
     */
    protected HashMap<ASName, ContentOperator> operators = new HashMap<ASName, ContentOperator>();

    public ContentStreamProcessor()
    {
        // Each processor fills its own map, so a subclass can rebind operators without affecting
        // other instances.
        ContentOperators.bindCallbackObjects(this.operators);
    }

    public ContentStreamProcessor(IOperatorHandler operatorHandler)
    {
        // this() runs first, so the operator table is already filled before the handler is set.
        this();
        this.operatorHandler = operatorHandler;
    }

    public IOperatorHandler getOperatorHandler()
    {
        return this.operatorHandler;
    }

    /**
     * Processes the whole content; the reader made for it is closed afterwards.
     */
    public void process(Content content)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        ContentReader reader = null;
        try
        {
            // If newInstance throws, reader stays null and nothing is closed.
            reader = ContentReader.newInstance(content);
            process(reader);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // A close failure must not hide a processing failure.
                }
            }
        }
    }

    /**
     * Processes the instructions left in the reader; each is closed after it is processed.
     */
    public void process(ContentReader reader)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        while (reader.hasNext())
        {
            Instruction instruction = reader.next();
            try
            {
                process(instruction);
            }
            finally
            {
                // The instruction is closed in finally, so it is released even when its operator
                // throws.
                instruction.close();
            }
        }
    }

    /**
     * Hands one instruction to the handler; bad operands are reported as an invalid document.
     */
    public void process(Instruction instruction)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Instructions are looked up by operator name, and one with no bound operator is skipped
        // silently.
        ContentOperator operator = this.operators.get(instruction.getOperator());
        if (operator == null)
        {
            return;
        }
        try
        {
            operator.process(instruction, this.operatorHandler);
        }
        catch (PDFInvalidParameterException e)
        {
            // The parameter failure is wrapped so that callers see only the three declared
            // exception types.
            throw new PDFInvalidDocumentException(e);
        }
    }
}
