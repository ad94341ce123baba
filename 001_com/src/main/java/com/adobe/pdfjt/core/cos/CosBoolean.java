/*
 * Represents an immutable COS boolean tied to its CosDocument. The value can be read back as a
 * primitive, as a boxed Boolean or as text, and it is serialized as the bare keyword.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;

import java.io.IOException;

/**
 * A COS boolean: true or false. The value is fixed at construction.
 */
public class CosBoolean extends CosScalar
{
    /**
     * These keyword arrays are shared by every instance and written out as they are, so their
     * contents must never be changed.
     */
    private static final byte[] trueBytes = { 't', 'r', 'u', 'e' };
    private static final byte[] falseBytes = { 'f', 'a', 'l', 's', 'e' };

    private final boolean value;

    /**
     * Package-private, so instances are created only from within the cos package.
     */
    CosBoolean(CosDocument document, boolean value, CosObjectInfo objectInfo)
    {
        super(document, objectInfo);
        this.value = value;
    }

    @Override
    public int getType()
    {
        return t_Boolean;
    }

    @Override
    public boolean booleanValue()
    {
        return this.value;
    }

    /**
     * The flags are ignored: a boolean is written as the keyword true or false.
     */
    @Override
    void writeTo(OutputByteStream stream, boolean ignoreIndirect, boolean useEncryption) throws IOException
    {
        stream.write(this.value ? trueBytes : falseBytes);
    }

    @Override
    public Object getValue()
    {
        // Boolean.valueOf returns the shared TRUE or FALSE instance rather than a new object.
        return Boolean.valueOf(this.value);
    }

    @Override
    public String toString()
    {
        return this.value ? "true" : "false";
    }

    /**
     * Two booleans of the same document are equal when they hold the same value.
     */
    @Override
    public boolean equals(CosObject obj)
    {
        // Document identity is compared with ==, so two booleans with the same value from
        // different documents are not equal.
        return obj instanceof CosBoolean && obj.getDocument() == this.getDocument()
            && obj.booleanValue() == this.value;
    }
}
