/*
 * Models the PDF null object: it holds no state, and write emits the literal keyword null.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;

import java.io.IOException;

public class ASNull extends com.adobe.pdfjt.core.types.ASObject
{   
    public ASNull()
    {
        super();
    }
    
    @Override
    public void write(final OutputByteStream os)
        throws PDFIOException
    {
        try
        {
            os.write( "null".getBytes() );            
        }
        catch (IOException e)
        {
            // An IOException from the stream is rethrown as PDFIOException, the only checked
            // exception write declares.
            throw new PDFIOException(e);
        }     
    }
}
