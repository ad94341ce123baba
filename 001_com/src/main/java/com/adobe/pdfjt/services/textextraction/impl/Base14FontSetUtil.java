package com.adobe.pdfjt.services.textextraction.impl;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Base14;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.fontmanagement.FontResolutionPriority;
import com.adobe.fontengine.fontmanagement.postscript.PostscriptFontDescription;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.core.fontset.impl.PDFFontSetImpl;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.impl.StandardFontUtils;

/**
 * Utility class to build font sets with base 14 fonts.
 */
public class Base14FontSetUtil {
    /**
     * Construct a copy of the given PDFFontSet with the base-14 fonts added.
     */
    public static PDFFontSet buildBase14FontSet(PDFFontSet fontSet, PDFDocument document)
        throws PDFInvalidDocumentException, PDFIOException, PDFFontException, PDFSecurityException {
    	// Works on a copy so the caller's font set is left unchanged; the argument must be a
    	// PDFFontSetImpl or the cast throws.
    	PDFFontSetImpl newFontSet = new PDFFontSetImpl((PDFFontSetImpl) fontSet);
        
        // The previous priorities are saved here so they can be restored after the base-14 fonts
        // are added with priority FIRST.
        FontResolutionPriority cssResPriority = newFontSet.getCSS20FontSet().setResolutionPriority(FontResolutionPriority.FIRST);
        FontResolutionPriority psResPriority = newFontSet.getPSFontSet().setResolutionPriority(FontResolutionPriority.FIRST);
        
        try {
            Font[] base14Fonts = StandardFontUtils.getBase14Fonts();
            for (int i = 0; i < base14Fonts.length; i++) {
                newFontSet.getCSS20FontSet().addFont(base14Fonts[i]);
                // Each font is also registered in the PostScript set under its base-14 name.
                newFontSet.getPSFontSet().addFont(new PostscriptFontDescription(base14Fonts[i].getPDFFontDescription().getBase14Name()), base14Fonts[i]);
            }

            /*
             * Ensure that we set up a Courier fallback font for the root
             * locale in the event that no root fallback font has been
             * configured.
             */
            if (!newFontSet.hasRootFallback()) {
                newFontSet.addFallbackFont(PDFDocument.ROOT_LOCALE, Base14.courierRegular);
            }

            /*
             * If the incoming font set is missing or its CSS2.0 font set is
             * empty, copy the fallback font list into the CSS2.0 font set
             * that we'll use.
             */
            if ((fontSet == null) || ((PDFFontSetImpl) fontSet).getCSS20FontSet().isEmpty()) {
                newFontSet.getCSS20FontSet().setFallbackFonts(newFontSet.getFallbackFontSet());
            }
        } catch (FontEngineException fee) {
            // Wrapped as unchecked because the declared exceptions do not cover a failure of the
            // built-in fonts; the priorities are not restored on this path.
            throw new RuntimeException("Internal error with built-in base 14 font.", fee);
        }

        // Restores the saved priorities, so the raised priority applies only while the fonts are
        // being added.
        newFontSet.getCSS20FontSet().setResolutionPriority(cssResPriority);
        newFontSet.getPSFontSet().setResolutionPriority(psResPriority);
        
        return newFontSet;
    }

}
