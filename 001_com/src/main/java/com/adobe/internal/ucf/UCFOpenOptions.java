package com.adobe.internal.ucf;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.SimpleByteWriterFactory;

/**
 * I/O Library UCF Container - options used when creating or opening a UCF container.
 */
public final class UCFOpenOptions
{
    private ByteWriterFactory byteWriterFactory;

    /**
     * Read once when a container is initialized. Changing the factory later does not affect
     * containers already created.
     */
    public UCFOpenOptions()
    {
        // Set default open options
        byteWriterFactory = new SimpleByteWriterFactory();
    }
    
    public ByteWriterFactory getByteWriterFactory()
    {
        return byteWriterFactory;
    }

    public void setByteWriterFactory( ByteWriterFactory byteWriterFactory )
    {
        this.byteWriterFactory = byteWriterFactory;
    }
}
