/*
 * Wraps a Type 3 font dictionary and gives typed access to its FontBBox, FontMatrix, CharProcs,
 * Resources and Encoding entries. Wrappers come from getInstance, which reuses a cached wrapper
 * for the same cos object, or from newInstance, which builds a new dictionary. Ascent and descent
 * come from the font descriptor when it has them and from FontBBox otherwise, so both read the
 * same dictionary state.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

import java.util.Iterator;

/**
 * The PDF type 3 font consists of graphical descriptions of the individual glyphs
 * in the font. Inside the font are the character procedures (PDFCharProcs) and
 * the encoding of the font (PDFSimpleFontEncoding).
 */
public class PDFFontType3 extends PDFFontSimple {

    private PDFFontType3(CosObject cosObject) throws PDFInvalidDocumentException {
        super(cosObject);
    }

    private PDFFontType3(PDFDocument pdfDoc) throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        super(pdfDoc);
    }

    /**
     * Returns null for a null cos object; otherwise the cached wrapper for that object is reused,
     * so repeated calls on one dictionary yield the same instance.
     */
    static PDFFontType3 getInstance(CosObject cosObject) throws PDFInvalidDocumentException {
        if (checkNullCosObject(cosObject) == null)
            return null;
        PDFFontType3 instance = PDFCosObject.getCachedInstance(cosObject,
                PDFFontType3.class);
        if (instance == null)
            instance = new PDFFontType3(cosObject);
        return instance;
    }

    /**
     * Subtype is written as Type3 on the new dictionary along with the given BaseFont, but
     * getBaseFont below still reports null for it.
     */
    public static PDFFontType3 newInstance(PDFDocument pdfDoc, ASName baseFont)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFFontType3 instance = new PDFFontType3(pdfDoc);
        instance.setDictionaryNameValue(ASName.k_Subtype, ASName.k_Type3);
        instance.setBaseFont(baseFont);
        return instance;
    }

    @Override
    public String toString() {
        return "Type3 Font: " + super.toString();
    }

    /**
     * Returns null whatever the dictionary holds, including a BaseFont written by newInstance.
     */
    @Override
    public ASName getBaseFont() {
        return null;
    }

    public PDFRectangle getFontBBox() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return PDFRectangle.getInstance(getCosDictionary().get(ASName.k_FontBBox));
    }

    public ASMatrix getFontMatrix() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // Six slots match the six numbers of a PDF matrix [a b c d e f]; for example [0.001 0 0
        // 0.001 0 0] maps 1000 glyph units to one text-space unit. A shorter array leaves the
        // remaining slots at 0.
        double[] matrix = new double[6];
        CosArray cosMatrix = getCosDictionary().getCosArray(ASName.k_FontMatrix);
        Iterator it = cosMatrix.iterator();
        int index = 0;
        while (it.hasNext()) {
            matrix[index++] = ((CosObject) it.next()).doubleValue();
        }
        return new ASMatrix(matrix);
    }

    public PDFCharProcs getCharProcs() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        return PDFCharProcs.getInstance(getCosDictionary().getCosDictionary(ASName.k_CharProcs));
    }

    @Override
    public PDFSimpleFontEncoding getEncoding() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // Encoding is required for Type 3 fonts, so an absent entry is reported as an invalid
        // document rather than returned as null; callers never get null here.
        PDFSimpleFontEncoding enc = super.getEncoding();
        if (enc != null) {
            return enc;
        } else {
            throw new PDFInvalidDocumentException(
                    "Type3 font dictionary missing required encoding entry");
        }
    }

    public PDFResources getResources() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // The key is checked first so an absent Resources entry yields null instead of a wrapper
        // around nothing.
        if (getCosDictionary().containsKey(ASName.k_Resources)) {
            return PDFResources.getInstance(getCosDictionary().getCosDictionary(ASName.k_Resources));
        } else {
            return null;
        }
    }

    public void setResources(PDFResources resources) throws PDFInvalidDocumentException,
    PDFIOException, PDFSecurityException {
        setDictionaryValue(ASName.k_Resources, resources);
    }

    @Override
    public double getAscent() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // The descriptor is optional for Type 3 fonts; only when it exists and has an Ascent entry
        // is that value used, otherwise the top edge of FontBBox stands in.
        PDFFontDescriptor fontDesc = getFontDescriptor();
        if (fontDesc != null && fontDesc.hasAscent())
            return fontDesc.getAscent();
        else
            return getFontBBox().top();
    }

    @Override
    public double getDescent() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // Same rule as getAscent, using the Descent entry or the bottom edge of FontBBox.
        PDFFontDescriptor fontDesc = getFontDescriptor();
        if (fontDesc != null && fontDesc.hasDescent())
            return fontDesc.getDescent();
        else
            return getFontBBox().bottom();
    }

    @Override
    public ASRectangle getBBox() throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException {
        // FontBBox values come from a rectangle already read, so a parameter failure while copying
        // them is treated as an internal error and rethrown unchecked.
        try {
            return new ASRectangle(getFontBBox().getValues());
        } catch (PDFInvalidParameterException e) {
            throw new RuntimeException("Internal programming error.", e);
        }
    }
}
