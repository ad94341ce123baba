/*
 * Defines the contract shared by every kind of structure content item. Arrays, elements and
 * references can then be stored, added to, iterated over and traced back to their COS object in
 * the same way, whatever their concrete type.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObjectContainer;
import com.adobe.pdfjt.pdf.page.PDFPage;

public interface PDFStructureContentInterface extends PDFCosObjectContainer
{
    /**
     * May return null for items that have no page, as the array implementation does.
     */
    PDFPage getPage()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    PDFStructureType getStructureType();

    CosObject getCosObject();

    /**
     *  Add new content item.
     */
    void addContent(PDFStructureContentInterface struct)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    /**
     *  Returns an iterator over the content items.
     */
    PDFStructureContentIterator contentIterator();
}
