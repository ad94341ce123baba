/*
 * Leaf of the structure tree that is just an integer marked-content ID, with no page, no children
 * and no content of its own. getPage and getContent return null, addContent does nothing, and
 * iteration yields only the leaf itself. Instances come from getInstance, which reuses cached
 * wrappers, or from newInstance, which creates a numeric object in the document.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidStructureException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;

public class PDFStructureMCID extends PDFCosObject
                              implements PDFStructureContentInterface
{
    private PDFStructureMCID(CosObject cosObj) throws
        PDFInvalidStructureException, PDFInvalidDocumentException
    {
        super(cosObj);
        // type 1 is a numeric object
        if (cosObj.getType() != CosObject.t_Numeric) {
            throw new PDFInvalidStructureException("Expected a numeric object");
        }
    }

    @Override
    public PDFPage getPage()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return null;
    }

    /**
     * Left empty: items passed in are dropped without error, because an MCID has no children to
     * hold them.
     */
    @Override
    public void addContent(PDFStructureContentInterface item)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
    }


    @Override
    public PDFStructureContentIterator contentIterator()
    {
        return new SingleItemIterator(this);
    }


    /**
     * <b>getInstance</b> returns a new instance of PDFStructureMCID
     * wrapped around a CosObject.
     * @param cosObj CosObject base type. Must be integer
     * @return PDFStructureContentInterface, if cosObj is OK, null otherwise
     */
    public static PDFStructureContentInterface getInstance(CosObject cosObj) throws
        PDFInvalidStructureException, PDFInvalidDocumentException
    {
        if (null == PDFCosObject.checkNullCosObject(cosObj)) {
            return null;
        } else {
            // When a cached wrapper exists it is returned without running the constructor's type
            // check again.
            PDFStructureMCID pdfStructureMCID = PDFCosObject.getCachedInstance(cosObj, PDFStructureMCID.class);
            if (pdfStructureMCID == null) {
                pdfStructureMCID = new PDFStructureMCID(cosObj);
            }
            return pdfStructureMCID;
        }
    }

    /**
     * <b>newInstance</b> returns a new instance of PDFStructureMCID
     * wrapped around a CosObject.
     * @param doc PDFDocument being operated on.
     * @param notValidatedMCID Content stream MCID. Must be integer
     * @return PDFStructureMCID
     */
    public static PDFStructureMCID newInstance(PDFDocument doc, int notValidatedMCID)
        throws PDFInvalidStructureException, PDFInvalidDocumentException
    {
        // The value is not checked here, so any int, including a negative one, becomes the stored
        // number.
        CosNumeric mcid = PDFCosObject.newCosNumeric(doc, notValidatedMCID);

        return new PDFStructureMCID(mcid);
    }

    /**
     * <b>getContent</b> always returns a null. There is no data under MCID
     * other than the integer MCID value retrieved by getCosObject().
     */
    public PDFStructureContentInterface getContent()
    {
         return null;
    }

    /**
     * <b>getMCID</b> returns the MCID pointed by this leaf in Structure Tree.
     */
    public Integer getMCID()
    {
        CosNumeric cObj = (CosNumeric)getCosObject();
        // Unboxes the wrapped number; the result is null only when there is no Cos object.
        return cObj == null ? null : (Integer)cObj.getValue();
    }

    @Override
    public PDFStructureType getStructureType()
    {
	return PDFStructureType.MCID;
    }
 
}
