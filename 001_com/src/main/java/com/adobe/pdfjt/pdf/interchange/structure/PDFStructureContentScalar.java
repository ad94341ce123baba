/*
 * Base for structure content that is a single Cos object rather than a list. It keeps that object
 * in contentItem and iterates over itself as one item. By default it refuses to give an MCID, and
 * the marked-content reference subclass overrides that.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

public abstract class PDFStructureContentScalar extends PDFStructureNode implements PDFStructureContentInterface
{
    protected PDFStructureContentScalar(CosObject cosObj) throws
        PDFInvalidDocumentException
    {
        super(cosObj);
        // contentItem holds the same Cos object the node wraps, so subclasses can read it directly
        // without calling getCosObject.
        this.contentItem = cosObj;
    }


    @Override
    public PDFStructureContentIterator contentIterator()
    {
        return new SingleItemIterator(this);
    }

    /**
    * <b>getMCID</b> retrieves MCID value for the object. It typically will
    * be not useful on a structure element item, i.e. when valid, you will
    * typically retrieve MCID value from PDFStructureMCID object.
    */
    public Integer getMCID() throws PDFInvalidStructureException,
        PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        throw new PDFInvalidStructureException("Invalid structure: Cannot return MCID number for non-MCID content item");
    }


    protected CosObject contentItem;

}
