/*
 * Checks and repairs glyph width information for simple and Type 0 fonts. checkWidths acts only
 * when a handler is present and a width error code is already in the set. It then sends simple
 * fonts to checkSimpleWidths and Type 0 fonts to checkType0Widths. Both helpers change the passed
 * error set in place, and both call the handler's widthsMetricsUpdated after rewriting widths. The
 * Type 0 path builds a new W array for the descendant font. It holds only the codes passed in
 * whose font-program advance differs from DW by more than one unit.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFontWidths;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

class FontWidthsValidator {

    /**
     * Rechecks the FirstChar, LastChar and Widths entries, then rebuilds the widths through
     * embedWidthsArray without an unembedded-font state.
     */
    private static PDFAErrorSetFont
    checkSimpleWidths(PDFFontSimple f1,
                      PDFAConversionHandler handler,
                      PDFAErrorSetFont errorSetX,
                      FontContext fontContext) throws
            PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException,
            FontEngineException,
            PDFInvalidParameterException
    {
        // The defaults of 0 and 255 are used only if reading FirstChar or LastChar throws. Any
        // exception from these reads is swallowed and leaves widths null, which is reported as a
        // missing array.
        int[] widths = null;
        int firstChar = 0;
        int lastChar = 255;
        try {
            firstChar = f1.getFirstChar();
            lastChar = f1.getLastChar();
            widths = f1.getWidths();
        } catch(Exception nsfe) {}
        if(widths == null) {
            /*
             * First Char, Last Char, and Widths
             * must be present and consistent.
             */
            errorSetX.addErrorCode(PDFAFontErrorCode.missingOrIncompleteWidthsArray);
        } else {
            // The array must hold one entry per code in the range. For example, FirstChar 32 and
            // LastChar 126 need 126 - 32 + 1 = 95 widths.
            if(widths.length != (lastChar-firstChar+1)) {
                /*
                 * First Char, Last Char, and Widths
                 * must be present and consistent.
                 */
                errorSetX.addErrorCode(PDFAFontErrorCode.missingOrIncompleteWidthsArray);
            }
        }

        if(handler != null) {
            // validate the widths information
            if(FontProcessor.
               isErrorCodeSet(errorSetX, PDFAFontErrorCode.mismatchedWidthsInfo) ||
               FontProcessor.
               isErrorCodeSet(errorSetX, PDFAFontErrorCode.missingOrIncompleteWidthsArray)) {
                // repair widths information
                if(FontProcessorUtils.
                   embedWidthsArray(f1, null, fontContext)) {
                    // The codes are cleared only when embedWidthsArray reports success; a failed
                    // rebuild leaves them for the caller to report.
                    FontProcessor.clearErrorCode(errorSetX, PDFAFontErrorCode.mismatchedWidthsInfo);
                    FontProcessor.clearErrorCode(errorSetX, PDFAFontErrorCode.missingOrIncompleteWidthsArray);
                    if(!handler.widthsMetricsUpdated(f1)) {
                        return null;
                    }
                }
            }
        }
        return errorSetX;
    }

    /**
     * Replaces the descendant font's W entry with widths taken from the font program for the codes
     * found in elements. The handler must be non-null; checkWidths only calls this when it is. If
     * no codes can be collected, the set is returned untouched and W is left as it was.
     */
    private static PDFAErrorSetFont
    checkType0Widths(PDFFont f1,
                     List elements,
                     PDFAConversionHandler handler,
                     PDFAErrorSetFont errorSetX)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFFontType0 t0 = (PDFFontType0)f1;
        PDFCIDFont df = t0.getDescendantFont();
        Set codes =
            FontCharSetChecks.collectCharCodes(f1, elements);
        if(codes == null) {
            return errorSetX;
        }
        int dw = df.getDW();
        Font ff = null;
        try {
            // If the font engine cannot load the font, the corruption code is recorded and the
            // descendant font is left unchanged.
            ff = f1.getAFEFont();
        } catch(FontEngineException fee) {
            /*
             * Font Data Corrupt
             */
            errorSetX.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
            return errorSetX;
        }
        PDFCIDFontWidths newWidths =
            PDFCIDFontWidths.
            newInstance(f1.getPDFDocument());
        Iterator codesIter = codes.iterator();
        try {
            // An exception here may leave newWidths only partly filled. That partial array is
            // still written to W below.
            addChangedWidths(newWidths, codesIter, t0, ff, dw
                             );
        } catch(FontEngineException fee) {
            /*
             * Font Data Corrupt
             */
            errorSetX.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
        } catch(PDFFontException le) {
            /*
             * General PDF failure
             */
            errorSetX.addErrorCode(PDFAFontErrorCode.pdfGeneralFailure);
        }

        // DW is kept, and W is replaced by entries only for CIDs whose advance differs from DW.
        // The width codes are cleared even when an exception was recorded while adding widths.
        df.setDW(dw);
        df.setW(newWidths);

        FontProcessor.
        clearErrorCode(errorSetX, PDFAFontErrorCode.mismatchedWidthsInfo);
        FontProcessor.
        clearErrorCode(errorSetX, PDFAFontErrorCode.missingOrIncompleteWidthsArray);

        // A handler that rejects the update turns the result into null, although W has already
        // been replaced.
        if(!handler.widthsMetricsUpdated(f1)) {
            return null;
        }
        return errorSetX;
    }

    /**
     * Resolves each code to a glyph ID and a CID. Glyph ID 0 and negative IDs are skipped. Only
     * advances more than one unit away from DW get an entry, each as a single-CID range. For
     * example, with DW 1000 an advance of 1000.8 adds nothing, while 600 adds width 600 for that
     * CID. The one-element array is reused for every call to addWidths. The result tells whether
     * any entry was added.
     */
    private static boolean
    addChangedWidths(PDFCIDFontWidths newWidths,
                     Iterator<Integer> codesIter,
                     PDFFontType0 t0,
                     Font ff, int dw
                     )
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFFontException, InvalidFontException,
            UnsupportedFontException, FontLoadingException
    {
        boolean docHasChanged = false;
        double[] advances = new double[1];
        while (codesIter.hasNext()) {
            int next = codesIter.next().intValue();
            int gid = t0.charCode2gid(next);

            int cidNext = t0.getEncoding().getCID(next);
            if(gid > 0) {
                advances[0] = ff.getPDFFontDescription()
                              .getAdvance(gid);
                if (Math.abs(advances[0]-dw)>1) {
                    newWidths.addWidths(advances, cidNext, cidNext);
                    docHasChanged = true;
                }
            }
        }
        return docHasChanged;
    }

    /**
     * Returns the same set it was given, after any repair made by the helpers. With a null
     * handler, or without either width code set, nothing is checked. Fonts that are neither simple
     * nor Type 0 pass through unchanged.
     */
    static PDFAErrorSetFont
    checkWidths(PDFFont f1,
                List elements,
                PDFAConversionHandler handler,
                PDFAErrorSetFont errorSetX,
                FontContext fontContext)
            throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException,
            FontEngineException,
            PDFInvalidParameterException {
        /*
         * Width Information: check for widths and correct them if needed.
         */
        if(handler!=null) {
            if(FontProcessor.
               isErrorCodeSet(errorSetX, PDFAFontErrorCode.mismatchedWidthsInfo) ||
               FontProcessor.
               isErrorCodeSet(errorSetX, PDFAFontErrorCode.missingOrIncompleteWidthsArray)) {
                if (f1 instanceof PDFFontSimple) {
                    checkSimpleWidths((PDFFontSimple)f1,
                                      handler,
                                      errorSetX, fontContext);
                } else if (f1 instanceof PDFFontType0) {
                    checkType0Widths(f1, elements, handler, errorSetX);
                }
            }
        }
        return errorSetX;
    }
}
