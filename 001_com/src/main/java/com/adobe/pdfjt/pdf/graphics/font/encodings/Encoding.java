/*
 * Declares the conversions a font encoding offers: byte codes or strings to Unicode text, one code
 * to its chars, a char back to a code, and a code to its glyph name. Every method may throw the
 * invalid-document, I/O and security exceptions.
 */
package com.adobe.pdfjt.pdf.graphics.font.encodings;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;

public interface Encoding
{
    /**
     * @param code the byte code to be converted
     * @return the text converted with this encoding
     */
    String toUnicode(ASString code) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException;

    String toUnicode(byte[] bytes, int start, int length)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    public char[] toUnicode(byte value) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException;

    /**
     * fontName lets an implementation choose its mapping per font; CharSetEncoding ignores it and
     * uses its single table.
     */
    public char[] toUnicode(byte value, ASName fontName)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    public int fromUnicode(final char code)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException;

    public String getGlyphName(int ch) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException;

}
