/*
 * Represents a PDF name as a scalar COS value wrapping an ASName. writeTo emits the ASName's own
 * serialization, except when both ignoreIndirect and useEncryption are set; then the text from
 * asString(true) is written as bytes. getValue returns that same string form rather than the
 * ASName. Two names are equal only when they belong to the same document and hold the very same
 * ASName instance.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.util.StringOps;

import java.io.IOException;

public class CosName extends CosScalar
{
    private ASName name;

    CosName(CosDocument document, ASName name, CosObjectInfo objectInfo)
    {
        super(document, objectInfo);
        this.name = name;
    }

    @Override
    public int getType()
    {
        return t_Name;
    }

    @Override
    public ASName nameValue()
    {
        return this.name;
    }

    @Override
    public String toString()
    {
        return this.name.toString();
    }

    @Override
    void writeTo(OutputByteStream stream, boolean ignoreIndirect, boolean useEncryption) throws PDFCosParseException, IOException, PDFSecurityException, PDFIOException
    {
        // Only the case with both flags true takes the string path. CosObject.toString passes
        // ignoreIndirect true, so its noDecrypt argument picks the path.
        if (ignoreIndirect && useEncryption)
        {
            byte[] bytes = StringOps.toByteArray(this.name.asString(useEncryption));
            stream.write(bytes);
        }
        else
        {
            this.name.write(stream);
        }
    }
    @Override
    public Object getValue()
    {
        return this.name.asString(true);
    }
    @Override
    public boolean equals(CosObject obj)
    {
        if (obj instanceof CosName)
        {
            if (obj.getDocument() == this.getDocument())
            {
                if (obj == this)
                {
                    return true;
                }
                else
                {
                    return obj.nameValue() == this.nameValue();
                }
            }
        }
        return false;
    }
}
