/*
 * Walks a fixed array of COS objects, such as the snapshot from CosArray.getValuesIterator. Each
 * object is handed out as a container entry with no key and its position as the index, and an
 * object reference is resolved through its own document first.
 */
package com.adobe.pdfjt.core.cos;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.io.IOException;

public class CosArrayValuesIterator extends CosContainerValuesIterator
{
    private CosObject[] objects;

    /**
     * Position of the next element to return; it starts at 0 and rises by one per next.
     */
    int index;

    public CosArrayValuesIterator(CosObject[] objects)
    {
        this.objects = objects;
        index = 0;
    }

    @Override
    public boolean hasNext()
    {
        return (index < objects.length);
    }

    @Override
    public Entry next()
        throws PDFCosParseException, PDFIOException, PDFSecurityException
    {
        try
        {
            CosObject obj = objects[index++];

            if (obj instanceof CosObjectRef)
            {
                CosDocument doc = obj.getDocument();
                // An IOException from resolving is wrapped as PDFIOException.
                obj = doc.resolveObjectRef((CosObjectRef)obj);
            }

            // index has already been advanced, so the position passed is index - 1.
            return createEntry(null, index - 1, obj);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }
}
