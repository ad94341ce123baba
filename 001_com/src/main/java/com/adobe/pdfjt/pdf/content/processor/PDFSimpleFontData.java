/*
 * Caches per-font values for one simple font so repeated lookups skip the font: glyph widths by
 * single-byte code, the space-width heuristic flag, and char code mappings. Each value is fetched
 * from the PDFFontSimple argument on first request and reused afterwards, so one instance should
 * always be given the same font.
 */
package com.adobe.pdfjt.pdf.content.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PDFSimpleFontData
    {
        /**
         * One slot per single-byte code 0..255, with null meaning not yet fetched; a charCode
         * outside that range throws ArrayIndexOutOfBoundsException.
         */
        private Double[] glyphWidths = new Double[256];
        private Boolean spaceWidthHeuristics;

        private FontWidthStore widthStore;

        // Cache for charCodes
        private Map<Long/*symbol*/, int[]/*codes*/> charCodeCache =
            new HashMap<Long/*symbol*/, int[]/*codes*/>();

        double getGlyphWidth( int charCode, PDFFontSimple font )
           throws PDFInvalidDocumentException, PDFIOException,
                  PDFSecurityException
        {
            Double width = glyphWidths[charCode];
            if ( width == null )
            {
                // Only the first element of the returned array is kept as the cached width.
                double w0[] = PDFFontUtils.getGlyphWidth(false, font, charCode);
                width = w0[0];
                glyphWidths[charCode] = width;
            }
            return width;
        }


        boolean shouldApplySpaceWidthHeuristics(PDFFontSimple font)
                throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException
        {
            // Boxed Boolean so null can mark a value not yet asked for; after the first call the
            // answer is fixed for this instance.
            if (spaceWidthHeuristics == null)
            {
                spaceWidthHeuristics = font.applyHeuristicsToGetSpaceCharWidth();
            }
            return spaceWidthHeuristics;
        }

        List getCharCodes( byte[] byteCodes, boolean dontUseCacheMappingFirstToOriginalChar, PDFFontSimple font ) throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
        {
            List charCodes = null;
            // With the flag set, the font receives charCodeCache so its mappings persist across
            // calls; otherwise the font is called without any cache.
            if ( dontUseCacheMappingFirstToOriginalChar )
            {
                charCodes = font.getCharCodes( byteCodes, true, charCodeCache );
            }
            else
            {
                charCodes = font.getCharCodes( byteCodes, false );
            }
            return charCodes;
        }

        public FontWidthStore getWidthStore()
        {
            return widthStore;
        }

        public void setWidthStore(FontWidthStore fontWidthStore)
        {
            this.widthStore = fontWidthStore;
        }
    }
