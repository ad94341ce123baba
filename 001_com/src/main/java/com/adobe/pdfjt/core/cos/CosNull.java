/*
 * Represents the PDF null value as a direct scalar that writes a fixed four-byte keyword and has
 * no Java value.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;

import java.io.IOException;

public class CosNull extends CosScalar
{
    private static final byte[] nullBytes;

    CosNull(CosDocument document)
    {
        super(document, null);
    }

    @Override
    public int getType()
    {
        return t_Null;
    }

    @Override
    void writeTo(OutputByteStream stream, boolean ignoreIndirect, boolean useEncryption) throws IOException
    {
        stream.write(CosNull.nullBytes);
    }
    @Override
    public Object getValue()
    {
        return null;
    }
    @Override
    public boolean equals(CosObject obj)
    {
        // Any two CosNull objects of the same document compare equal, since none carries state of
        // its own.
        return obj instanceof CosNull && obj.getDocument() == this.getDocument();
    }
    
    static
    {
        nullBytes = new byte[] { 110, 117, 108, 108 };
    }
}
