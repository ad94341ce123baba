/*
 * Lists the font operations shared by the PDF font wrappers. They cover the underlying Cos
 * dictionary, the owning document, the subtype, BaseFont, font descriptor and descendant CIDFont,
 * and cloning through a CosCloneMgr.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public interface PDFFontCommon
{
    /**
     * Copies the font through the given clone manager and returns a wrapper over the copy.
     */
    PDFFontCommon cloneTo(final CosCloneMgr cosCloneMgr)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException;

    CosDictionary getCosDictionary();

    PDFDocument getPDFDocument();

    ASName getSubType() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    ASName getBaseFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    void setBaseFont(final ASName baseFont) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    PDFFontDescriptor getFontDescriptor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    void setFontDescriptor(final PDFFontDescriptor fontDescriptor)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException;

    /**
     * Returns the CIDFont that a composite font delegates to.
     */
    PDFCIDFont getDescendantFont() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    void setDescendantFont(final PDFCIDFont descendantFont)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

}
