/*
 * Abstract base whose concrete subclasses must each implement write, emitting their serialized
 * form to an OutputByteStream.
 */
package com.adobe.pdfjt.core.types;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;

public abstract class ASObject
{
    protected ASObject()
    {
        super();
    }
    
    public abstract void write(final OutputByteStream os)
        throws PDFIOException;
}
