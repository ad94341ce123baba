/*
 * Wraps a page-piece dictionary whose keys are creator names, each mapping to that creator's
 * application data dictionary. getApplicationData reads and wraps the value under a given creator
 * name, and setApplicationData stores data under that name. Several creators can therefore keep
 * separate entries side by side.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.PDFApplicationData;

public class PDFPagePiece extends PDFCosDictionary
{
    private PDFPagePiece(CosObject cosPagePiece)
        throws PDFInvalidDocumentException
    {
        super(cosPagePiece);
    }

    public static PDFPagePiece getInstance(CosObject cosPagePiece)
        throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cosPagePiece) == null)
            return null;
        PDFPagePiece pagePiece = getCachedInstance(cosPagePiece, com.adobe.pdfjt.pdf.page.PDFPagePiece.class);
        if (pagePiece == null)
            pagePiece = new PDFPagePiece(cosPagePiece);
        return pagePiece;
    }

    public static PDFPagePiece newInstance(PDFDocument ownerDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new piece starts as an empty dictionary with no Type entry, unlike a new page label.
        CosDictionary cosPagePiece = newCosDictionary(ownerDocument);
        PDFPagePiece pagePiece = new PDFPagePiece(cosPagePiece);
        return pagePiece;
    }

    public PDFApplicationData getApplicationData(ASName creatorName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The caller chooses the key. A missing key, or a value of any type other than dictionary,
        // gives null instead of an exception.
        CosObject value = getDictionaryCosObjectValue(creatorName);
        if (value == null)
            return null;
        if (value.getType() == CosObject.t_Dictionary)
            return PDFApplicationData.getInstance(value);
        else
            return null;
    }

    public void setApplicationData(ASName creatorName, PDFApplicationData data)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(creatorName, data);
    }
}
