/*
 * Subsetting of the fonts in a PDF document is split into two steps that run in a fixed order.
 * Both steps work from a map of fonts to the character codes each one uses. createSubsets first
 * calls populateFontInfo, which fills fontFileToFontInfoMap, and then calls doSubsetting, which
 * reads that map to write the reduced font data. Subclasses supply both steps. FontInfo carries
 * the font-engine Font loaded for one font file, so each file is loaded only once.
 */
package com.adobe.pdfjt.services.fontresources.subsetting;

import com.adobe.fontengine.font.Font;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class FontSubsetter
{
    protected PDFDocument pdfDoc = null;

    /**
     * Keys of each TreeMap are character codes in ascending order. SubsetUtils reads each value as
     * the byte length of its code (1 or 2). The constructor replaces this empty default with the
     * caller's map, which is not copied.
     */
    protected Map<PDFFont, TreeMap<Integer, Integer>> fontToCharCodesMap = new HashMap<PDFFont, TreeMap<Integer, Integer>>();

    /**
     * Keyed by font file rather than by font, so several fonts that share one embedded file
     * contribute to a single FontInfo and a single subset.
     */
    protected Map<PDFFontFile, FontInfo> fontFileToFontInfoMap = new HashMap<PDFFontFile, FontInfo>();

    protected FontSubsetter(final PDFDocument pdfDoc, final Map<PDFFont, TreeMap<Integer, Integer>> fontToCharCodesMap)
    {
        this.pdfDoc = pdfDoc;
        this.fontToCharCodesMap = fontToCharCodesMap;
    }

    /**
     * doSubsetting depends on the state that populateFontInfo leaves in fontFileToFontInfoMap, so
     * the two calls cannot be swapped.
     */
    public void createSubsets()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        populateFontInfo();
        doSubsetting();
    }

    protected abstract void populateFontInfo() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException;

    protected abstract void doSubsetting()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException;

    protected static abstract class FontInfo
    {
        private Font font;

        protected void setFont(final Font font) 
        {
            this.font = font;
        }
        
        protected Font getFont() 
        {
            return (this.font);
        }
    }

}
