/*
 * Reads and writes a compound-type name kept in a form XObject's page-piece dictionary under the
 * ADBE_CompoundType key. getInstance looks that key up on a form and wraps one of two things: a
 * bare name stored there, or the private data of the key's application data. newInstance wraps a
 * newly created name object. setType writes the wrapped object into a form as the private data of
 * new application data under the same key. getType reads the wrapped object back as a name.
 */
package com.adobe.pdfjt.pdf.pieceinfo.compoundtype;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interchange.PDFApplicationData;
import com.adobe.pdfjt.pdf.page.PDFPagePiece;

public class PDFCompoundTypeInfo extends PDFCosObject
{
	/**
	 * Key used both for the raw dictionary lookup and for the application-data entry, so reads and
	 * writes meet at the same place.
	 */
	public final static ASName k_CompoundType = ASName.create("ADBE_CompoundType");

    private PDFCompoundTypeInfo(CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    public static PDFCompoundTypeInfo getInstance(PDFXObjectForm form)
    {
        PDFCompoundTypeInfo instance = null;
        // Any exception while reading is caught and reported as null, so callers cannot tell a
        // malformed entry from a missing one.
        try {
            PDFPagePiece pagePiece = form.getPieceInfo();

            if (null == pagePiece) return null;

            CosObject obj = pagePiece.getDictionaryCosObjectValue(k_CompoundType);

            if (null == obj) return null;

            // A plain name (type 3) may be stored under the key instead of application data
            if (CosObject.t_Name == obj.getType()) {
                // The stored name is not wrapped directly; its value is copied into a new name
                // object in the page piece's document.
                return newInstance(pagePiece.getPDFDocument(), obj.nameValue());
            }

            PDFApplicationData appData = pagePiece.getApplicationData(k_CompoundType);

            if (null == appData) return null;

            instance = new PDFCompoundTypeInfo(appData.getPrivateData());
        } catch (Exception e)
        {
            instance = null;
        }

        return instance;
    }

    public static PDFCompoundTypeInfo newInstance(PDFDocument document, ASName type) throws PDFInvalidDocumentException {
        CosName obj = PDFCosObject.newCosName(document, type);

        return new PDFCompoundTypeInfo(obj);
    }

    public ASName getType() {
		return getCosObject().nameValue();
	}

	public PDFApplicationData setType(PDFXObjectForm form) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// set our private data values in here
		
		PDFPagePiece pagePiece = form.procurePieceInfo();
		// A new application-data object is created on every call and gets this object as its
		// private data.
		PDFApplicationData appData = PDFApplicationData.newInstance(form.getPDFDocument());		

		appData.setPrivateData(this);
		pagePiece.setApplicationData(k_CompoundType, appData);

		return appData;
	}
}
