/*
 * A COS object standing for an indirect reference to the object described by its CosObjectInfo.
 * Writing emits the referenced object's number, a space, its generation and " R". Asking for the
 * value or the resolved type resolves the reference through the owning CosDocument, while getType
 * itself reports only t_ObjectRef. Equality is by identity, so two reference instances naming the
 * same object number are not equal.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.util.StringOps;

import java.io.IOException;

class CosObjectRef extends CosObject
{
    CosObjectRef(final CosDocument document, final CosObjectInfo info)
    {
        super(document, null);

        setObjectInfo(info);
    }

    @Override
    public int getType()
    {
        return t_ObjectRef;
    }

    @Override
    void writeTo(final OutputByteStream os, final boolean linearized,
                 final boolean forceWriting)
            throws PDFCosParseException, PDFIOException, PDFSecurityException,
            IOException
    {
        final CosObjectInfo info = getObjectInfo();
        final int objNum = info.getObjNum();
        String str = Integer.toString(objNum);
        os.write(StringOps.toByteArray(str));
        os.write(' ');
        int gen = info.getObjGen();

        // A non-zero generation is written as 0 while the document reports this object number as
        // pending save; for example object 12 with generation 3 is written as "12 0 R" in that
        // case.
        if ((gen != 0) && getDocument().isPendingSave(objNum))
        {
            gen = 0;
        }

        str = Integer.toString(gen);
        os.write(StringOps.toByteArray(str));
        os.write(StringOps.toByteArray(" R"));
    }

    @Override
    public Object getValue() throws PDFCosParseException, PDFIOException,
            PDFSecurityException
    {
        final CosDocument doc = getDocument();
        CosObject obj = null;
        try
        {
            // Resolution is done by the document; an IOException is wrapped in PDFIOException so
            // callers only see the PDF exception types declared here.
            obj = doc.resolveObjectRef(this);
        }
        catch (IOException exc)
        {
            throw new PDFIOException(exc);
        }
        return obj.getValue();
    }

    public int getResolvedType() throws PDFCosParseException, PDFIOException,
            PDFSecurityException
    {
        final CosDocument doc = getDocument();

        CosObject obj = null;
        try
        {
            // Same resolution path as getValue, but returns the target's type instead of
            // t_ObjectRef.
            obj = doc.resolveObjectRef(this);
        }
        catch (IOException exc)
        {
            throw new PDFIOException(exc);
        }
        return obj.getType();
    }

    @Override
    public boolean equals(final CosObject base)
    {
        return base == this;
    }

}
