/*
 * Represents a PDF array that is itself a structure content item. Its entries may be items of any
 * kind the content factory knows: nested arrays, structure elements, marked-content references,
 * object references or marked-content IDs. Both indexed access through the list base class and
 * iteration through ArrayIterator send each raw entry through PDFStructureContentFactory, so one
 * array can hold mixed item types and nest to any depth. The array reports Array as its structure
 * type and has no page of its own.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Iterator;

public class PDFStructureContentArray 
extends PDFCosArrayList<PDFStructureContentInterface>
implements PDFStructureContentInterface
{
    /**
     * Walks the backing CosArray directly and converts an entry only when next is called, so
     * remove works on the underlying array.
     */
    static class ArrayIterator extends PDFStructureContentIterator
    {
        private final Iterator cosIterator;

        ArrayIterator(PDFStructureContentArray array)
        {
            super(array);
            // The COS iterator is taken once, when this iterator is built, and is the only state
            // it holds.
            cosIterator = array.cosArrayIterator();
        }

        public boolean hasNext()
        {
            return cosIterator.hasNext();
        }

        public PDFStructureContentInterface next()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
        {
            // A null entry comes back as null, and an unrecognised entry makes the factory throw
            // PDFInvalidStructureException.
            return PDFStructureContentFactory.getInstance((CosObject)cosIterator.next());
        }

        public void remove()
        {
            // Deletes the entry last returned by next from the backing CosArray, following the
            // usual Iterator contract.
            cosIterator.remove();
        }

        /**
         * Every array iterator reports false here.
         */
        public boolean isScalar()
        {
            return false;
        }
    }

    private PDFStructureContentArray(CosObject cosObject) 
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Always null, because the array carries no page reference of its own; its items may.
     */
    public PDFPage getPage()
    {
        return null;
    }

    public static PDFStructureContentArray getInstance(CosObject cosObject) 
    throws PDFInvalidDocumentException 
    {
        PDFStructureContentArray retVal = null;
        if( checkNullCosObject(cosObject) != null)
        {
            retVal = getCachedInstance(cosObject, PDFStructureContentArray.class);
            if (retVal == null)
                retVal = new PDFStructureContentArray(cosObject);
        }
        return retVal;
    }

    /**
     * Create a new StructureContentArray object within the given PDF Document.
     * @param pdfDoc document which will contain the returned instance.
     * @param initialSe an optional item to be added.
     * @return a new StructureContentArray object, containing the given item if it is not null.
     */
    public static PDFStructureContentArray 
    newInstance(PDFDocument pdfDoc, PDFStructureContentInterface initialSe) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosObject cosObj = newCosArray(pdfDoc);
        // Uses getInstance rather than the constructor, so the new wrapper takes the same path as
        // wrappers of existing arrays.
        PDFStructureContentArray retVal = getInstance(cosObj);
        // A null initialSe leaves the new array empty.
        if(initialSe != null)
        {
            retVal.addContent(initialSe);
        }
        return retVal;
    }

    protected PDFStructureContentInterface 
    itemInstantiator(CosObject cosObject) 
    throws PDFCosParseException, PDFIOException, PDFInvalidDocumentException,
           PDFSecurityException 
    {
        // Uses the same factory as ArrayIterator.next, so indexed access and iteration yield the
        // same item types.
        return PDFStructureContentFactory.getInstance(cosObject);
    }

    /**
     * Add new item to the end array.
     * This method is actually equivalent to add() method.
     */
    public void
    addContent(PDFStructureContentInterface struct) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Appends after the existing entries, whatever the concrete type of the item.
        super.add(struct);
    }

    private Iterator
    cosArrayIterator()
    {
        return getCosArray().iterator();
    }
    
    public PDFStructureContentIterator
    contentIterator()
    {
        return new ArrayIterator(this);
    }

    public PDFStructureType getStructureType()
    {
        return PDFStructureType.Array;
    }
}
