package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.Instruction;

import java.io.IOException;

/**
 * A perimuting stream processor. This is simmilar to ContentStreamProcessor
 * the only diference is that it continues processing only so long as the
 * it the callback object continues saying yes.
 */


public class ConditionalContentStreamProcessor extends ContentStreamProcessor
{

    /*
     * constructor sets the callback binder.
     */
    public ConditionalContentStreamProcessor(IConditionalOperatorHandler callback)
    {
        // process(ContentReader) casts operatorHandler back to IConditionalOperatorHandler, so it
        // must stay a conditional handler.
        super();
        operatorHandler = callback;
    }

    /**
     * Allows the content stream processor to process a given content stream.
     * @param ior Content
     */

    @Override
    public void process(Content ior)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The reader is closed even when processing throws. A close failure is dropped so it
        // cannot replace the original exception.
        ContentReader reader = null;
        try {
            reader = ContentReader.newInstance(ior);
            process(reader);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch( final IOException ex ) {
                    // suppressed
                }
            }

        }
    }


    @Override
    public void process(ContentReader reader)
        throws PDFInvalidDocumentException, PDFIOException,PDFSecurityException
    {
        
        // The handler is asked before each instruction, and only while instructions remain. Once
        // it answers false, the rest of the stream is not read.
        while (reader.hasNext() == true &&
               ( (IConditionalOperatorHandler)operatorHandler).continueProcesing() == true)
        {
            Instruction instruction = reader.next();
            process(instruction);
        }
    }    
}
