/*
 * Presents a COS array as a typed list of PDFStream objects. getInstance reuses a cached wrapper
 * for an existing array, and newInstance allocates a fresh empty array in the given document.
 * Elements are built on demand by passing each stored COS object to PDFStream.getInstance.
 * addStream and addStreams skip null input and any stream that contains() already reports, so
 * adding behaves like set insertion.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

public class PDFStreamList extends PDFCosArrayList<PDFStream>
{
    static public PDFStreamList getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        // A COS object that checkNullCosObject rejects yields null, not an empty list.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }

        PDFStreamList pdfStreamList =
                PDFCosObject.getCachedInstance(cosObject, PDFStreamList.class);

        if (pdfStreamList == null)
        {
            pdfStreamList = new PDFStreamList(cosObject);
        }

        return pdfStreamList;
    }

    static public PDFStreamList newInstance(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        CosArray cosObject = PDFCosObject.newCosArray(pdfDocument);
        return new PDFStreamList(cosObject);
    }

    private PDFStreamList(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    @Override
    protected PDFStream itemInstantiator(CosObject cosObject)
            throws PDFCosParseException, PDFIOException,
            PDFInvalidDocumentException, PDFSecurityException
    {
        return PDFStream.getInstance(cosObject);
    }

    /**
     * Adds the specified PDFStream to this list if it is not
     * already contained in the list.
     *
     * @param stream PDFStream to be added in the list
     */
    public void addStream(PDFStream stream)
    {
        if (stream == null)
        {
            return;
        }
        // Repeats are dropped, so adding {s, s} leaves a single copy of s.
        if (!contains(stream))
        {
            super.add(stream);
        }
    }

    /**
     * Adds the specified PDFStreams to this list.
     *
     * @param streams PDFStreams to be added in the list
     */
    public void addStreams(PDFStream[] streams)
    {
        if (streams == null)
        {
            return;
        }
        // Each element goes through addStream, so null slots and duplicates within the array are
        // skipped one by one.
        for (int i = 0; i < streams.length; i++)
        {
            addStream(streams[i]);
        }
    }

    public PDFStream getStream(int index)
    {
        return super.get(index);
    }
}
