/*
 * Sits at the base of the handler chain and walks a ContentReader one Instruction at a time. It
 * looks each operator up in the inherited operators table and lets the matching ContentOperator
 * call the handler last set through setContentStreamHandler. Both process overloads end in parse,
 * and the Content overload also opens and closes the ContentReader. A filter that has this object
 * as its parent calls setContentStreamHandler with itself, so dispatched operators flow into that
 * filter.
 */
package com.adobe.pdfjt.pdf.contentmodify.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.processor.ContentOperator;
import com.adobe.pdfjt.pdf.content.processor.ContentStreamProcessor;
import com.adobe.pdfjt.pdf.content.processor.IOperatorHandler;
import com.adobe.pdfjt.pdf.contentmodify.IContentStreamReader;

import java.io.IOException;

/**
 * The implementation of 
 * {@link IContentStreamReader}.
 * 
 * Instances of this class are base readers in the
 * {@link com.adobe.pdfjt.pdf.contentmodify content modification}
 * execution framework.
 * 
 * 
 */
public class ContentStreamReader extends ContentStreamProcessor
                                  implements IContentStreamReader
{
    /**
     * The constructor
     */
    public ContentStreamReader()
    {
    }

    @Override
    public void parse(ContentReader reader)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException, 
           PDFFontException
    {
        while(reader.hasNext())
        {
            Instruction instruction = null;
            try
            {
                instruction = reader.next();
                // Operators with no entry in the table are skipped silently rather than reported.
                ContentOperator co = operators.get(instruction.getOperator());
                if(co != null)
                {
                    try
                    {
                        co.process(instruction, this.operatorHandler);
                    }
                    catch(PDFInvalidParameterException ce)
                    {
                        // Operand errors surface as PDFInvalidDocumentException, with the original
                        // kept as the cause.
                        throw new PDFInvalidDocumentException(ce);
                    }
                }
            }
            finally
            {
                try
                {
                    // When reader.next() throws, instruction is still null and nothing is closed.
                    // Otherwise each instruction is closed even if processing failed, and a
                    // failing close is swallowed so it cannot replace the earlier exception.
                    if(instruction != null)
                    {
                        instruction.close();
                    }
                }
                catch(PDFIOException cie)
                {
                    // Ignore
                }
            }
        }
    }

    @Override
    public void setContentStreamHandler(IOperatorHandler operatorHandler)
    {
        this.operatorHandler = operatorHandler;
    }

    @Override
    public void process(Content content)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        ContentReader contentReader = null;
        try
        {
            // The reader opened here is closed in the finally block even when processing throws,
            // and an IOException from that close is ignored.
            contentReader = ContentReader.newInstance(content);
            process(contentReader);
        }
        finally
        {
            if(contentReader != null)
            {
                try
                {
                    contentReader.close();
                }
                catch(IOException ioe)
                {
                    // IGNORE
                }
            }
        }
    }

    @Override
    public void process(ContentReader reader)
    throws PDFInvalidDocumentException, 
           PDFIOException, 
           PDFSecurityException
    {
        try
        {
            this.parse(reader);
        }
        catch(PDFFontException fe)
        {
            // A font error becomes PDFInvalidDocumentException, because this overload does not
            // declare PDFFontException.
            throw new PDFInvalidDocumentException(fe);
        }
    }
}
