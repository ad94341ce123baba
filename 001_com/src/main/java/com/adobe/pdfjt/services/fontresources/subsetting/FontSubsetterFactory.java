/*
 * Picks the subsetter class that matches a font type and passes the document and the
 * font-to-char-codes map through unchanged. A new instance is returned on every call.
 */
package com.adobe.pdfjt.services.fontresources.subsetting;

import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;

import java.util.Map;
import java.util.TreeMap;

public class FontSubsetterFactory
{
    public static enum FontType {
        TYPE1, TRUETYPE, TYPE0
    };

    public static FontSubsetter getInstance(
        final FontType fontType,
        final PDFDocument pdfDoc,
        final Map<PDFFont, TreeMap<Integer, Integer>> fontToCharCodesMap)
    {
        FontSubsetter subsetter = null;

        // A null fontType makes this switch throw NullPointerException. Each of the three enum
        // constants has a case, so the default branch never runs and a non-null type always yields
        // a subsetter.
        switch (fontType) {
            case TRUETYPE:
                subsetter = new TrueTypeFontSubsetter(pdfDoc, fontToCharCodesMap);
                break;
            case TYPE0:
                subsetter = new Type0FontSubsetter(pdfDoc, fontToCharCodesMap);
                break;
            case TYPE1:
                subsetter = new Type1FontSubsetter(pdfDoc, fontToCharCodesMap);
                break;
            default:
                break;
        }
        return subsetter;
    }
}
