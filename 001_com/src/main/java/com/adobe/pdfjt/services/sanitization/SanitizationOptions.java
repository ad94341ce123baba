/*
 * Plain holder for the font set, save options and handler that the sanitization service reads.
 * Every field starts null and changes only through its setter, and the service rejects a null font
 * set or null save options.
 */
package com.adobe.pdfjt.services.sanitization;

import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFSaveOptions;

public class SanitizationOptions
{
    private PDFFontSet pdfFontSet = null;

    private SanitizationHandler handler = null;

    private PDFSaveOptions saveOptions = null;

    public SanitizationOptions()
    {
    }

    public PDFSaveOptions getSaveOptions()
    {
        return saveOptions;
    }

    public void setSaveOptions(final PDFSaveOptions options)
    {
        saveOptions = options;
    }

    public PDFFontSet getPDFFontSet()
    {
        return pdfFontSet;
    }

    /**
     * <p>Sets the PDF font set used during sanitization.</p>
     * @param pdfFontSet PDF font set instance
     */
    public void setPDFFontSet(final PDFFontSet pdfFontSet)
    {
        this.pdfFontSet = pdfFontSet;
    }

    public SanitizationHandler getHandler()
    {
        return handler;
    }

    /**
     * Passing null leaves no handler, and sanitizeDocument then registers a
     * DefaultSanitizationHandler on this same object, so the caller's options keep that handler
     * afterwards.
     */
    public void registerHandler(final SanitizationHandler handler)
    {
        this.handler = handler;
    }
}
