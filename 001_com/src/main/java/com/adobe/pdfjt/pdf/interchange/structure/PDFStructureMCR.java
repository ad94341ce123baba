/*
 * Wraps a marked-content reference dictionary, which names the marked content by /MCID and may
 * carry the page in /Pg and a content stream in /Stm. Each getter reads its entry from the wrapped
 * dictionary when called, and nothing is read at construction. getInstance reuses a cached wrapper
 * when one exists.
 */
package com.adobe.pdfjt.pdf.interchange.structure;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.page.PDFPage;

public class PDFStructureMCR extends PDFStructureContentScalar
{
    private PDFStructureMCR(CosObject cosObj) throws
        PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * <b>getInstance</b> returns a new instance wrapped primitive CosObject.
     * @param cosObj PDFStructureMCR base type. Must be kind of Dictionary.
     * It is only validated as being general dictionary
     */
    public static PDFStructureMCR getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        if (null == PDFCosObject.checkNullCosObject(cosObj)) {
            return null;
        } else {
            PDFStructureMCR pdfStructureMCR = PDFCosObject.getCachedInstance(cosObj, PDFStructureMCR.class);
            if (pdfStructureMCR == null) {
                pdfStructureMCR = new PDFStructureMCR(cosObj);
            }
            return pdfStructureMCR;
        }
    }


    @Override
    public PDFPage getPage()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // contentItem is the same dictionary as the wrapped object, so this reads /Pg from it; an
        // absent /Pg is passed on to PDFPage.getInstance as is.
        return PDFPage.getInstance(((CosDictionary)contentItem).
            getCosDictionary(ASName.k_Pg));
    }

    /**
    * <b>getMCID</b> retrieves MCID value for Marked Content reference (MCR)
    * This is the retrieval of MCID value from Property list content
    * for a given MCR item.
    */
    @Override
    public Integer getMCID()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Number n = getDictionaryNumericValue(ASName.k_MCID);
        // Any numeric value is cut to an int by intValue, so 4.0 gives 4 and 4.7 also gives 4; a
        // missing /MCID gives null.
        return n == null ? null : Integer.valueOf(n.intValue());
    }


    public PDFContents getContentStream()
                        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        return PDFContents.getInstance(getCosDictionary().getCosStream(ASName.k_Stm));
    }

    @Override
    public PDFStructureType getStructureType()
    {
	// Always MCR, which tells a reference apart from an element or a bare MCID.
	return PDFStructureType.MCR;
    }

}
