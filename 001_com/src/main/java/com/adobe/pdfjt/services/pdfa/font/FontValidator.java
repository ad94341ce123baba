/*
 * Checks simple fonts for PDF/A font rules and repairs what it can, asking the conversion handler
 * to accept each repair. type1ValidationState works on the error set held by an
 * UnembeddedFontState. For each problem it can repair (embedding, OpenType re-embedding, CharSet,
 * widths), it clears the error code and calls the matching handler callback, and it returns null
 * as soon as a callback answers false. type1FontValidationState starts a fresh error set and
 * records only Type entry problems. updateCharsetErrorCode compares the glyph names reached by a
 * set of char codes with the descriptor's CharSet string.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

import java.util.HashSet;

class FontValidator {
    /**
     * The returned set is the state's own error set, changed in place, so the cleared codes are
     * also visible through c1 afterwards. Each repair clears its codes before asking the handler,
     * so a false answer ends the method with null instead of a set that still carries the code.
     */
    static PDFAErrorSetFont type1ValidationState
            (PDFFontSimple f1, UnembeddedFontState c1,
             PDFAConversionHandler handler, FontContext fontContext) throws
            PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException, FontEngineException,
            PDFInvalidParameterException
    {
        // Without a font state there is nothing to check against, so an empty set is returned
        // rather than null.
        if (c1 == null) {
            return new PDFAErrorSetFont();
        }
        PDFAErrorSetFont errorSetX = c1.getErrorSet();

        if(f1 == null) return errorSetX;

        // The TrueType flag checks run before the embedding step, and their codes are merged into
        // the state's set, so they are not dropped even when the method returns early.
        if (f1.getSubtype() == ASName.k_TrueType) {
            errorSetX.mergeErrorSet(TrueTypeFontChecks.checkTrueTypeFlags(f1, handler));
        }

        // When embedType1Font reports false, none of the repair steps below run, and the set is
        // returned with whatever codes it holds.
        if (!FontProcessorUtils.embedType1Font(f1, c1)) {
            return errorSetX;
        }
        /*
         * Font not embedded
         */
        if (FontProcessor.isErrorCodeSet(errorSetX, PDFAFontErrorCode.fontNotEmbedded)) {
            // The code is removed first, so a handler that accepts the embedding leaves no trace
            // of the original fontNotEmbedded problem.
            FontProcessor.clearErrorCode(errorSetX, PDFAFontErrorCode.fontNotEmbedded);
            if (!handler.fontEmbedded(f1)) {
                return null;
            }
        }
        /*
         * Open Type font embedding not allowed by font
         */
        if (FontProcessor.isErrorCodeSet(errorSetX, PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed)) {
            FontProcessor.clearErrorCode(errorSetX, PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed);
            if (!handler.openTypeFontReEmbedded(f1)) {
                return null;
            }
        }
        /*
         * Embedded CharSet must match the actual
         * glyphs in the font program
         */
        FontProcessorUtils.embedCharSet(f1, c1);
        // embedCharSet runs whether or not the CharSet code is set, and its result is not used;
        // only the presence of the error code decides whether the handler is consulted.
        if (FontProcessor.isErrorCodeSet(errorSetX, PDFAFontErrorCode.missingOrIncompleteCharSet)) {
            FontProcessor.
            clearErrorCode(errorSetX, PDFAFontErrorCode.missingOrIncompleteCharSet);

            if(!handler.charSetUpdatedInType1Font(f1)) {
                    return null;
                }
        }
        /**
         * Width information
         */
        FontProcessorUtils.
        embedWidthsArray(f1, c1, fontContext);
        // Either width problem triggers the same repair, so both codes are cleared together and
        // the handler is asked once.
        if (FontProcessor.isErrorCodeSet(errorSetX, PDFAFontErrorCode.mismatchedWidthsInfo) ||
            FontProcessor.isErrorCodeSet(errorSetX, PDFAFontErrorCode.missingOrIncompleteWidthsArray)) {
            FontProcessor.clearErrorCode(errorSetX, PDFAFontErrorCode.mismatchedWidthsInfo);
            FontProcessor.clearErrorCode(errorSetX, PDFAFontErrorCode.missingOrIncompleteWidthsArray);
            if (!handler.widthsMetricsUpdated(f1)) {
                return null;
            }
        }
        return errorSetX;
    }

    /**
     * Validates the Type entries of a Type 1 font and, for subset fonts,
     * of its font descriptor.
     *
     * @param f1 PDFFont
     * @return PDFAErrorSetFont
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws FontEngineException
     */
    static PDFAErrorSetFont type1FontValidationState(PDFFont f1,
                                                     PDFAConversionHandler handler) throws
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            FontEngineException
    {
        // A null font or any subtype other than Type1 yields an empty set, so callers may pass
        // every font through here.
        PDFAErrorSetFont errorSetX = new PDFAErrorSetFont();
        if (f1 == null) return errorSetX;
        // not a type1 font
        if(!f1.getSubtype().equals(ASName.k_Type1)) return errorSetX;

        // The font dictionary must have Type equal to Font; a wrong value and a missing value are
        // recorded as two different codes.
        FontProcessor.
        validateFontType(f1.getCosDictionary(), ASName.k_Font,
                         handler,
                         errorSetX,
                         PDFAFontErrorCode.typeIncorrectInFont, PDFAFontErrorCode.typeAbsentInFont);

        // The cast relies on a Type1 subtype font being represented as a PDFFontSimple.
        PDFFontSimple fsimple = (PDFFontSimple)f1;
        /*
         * For subset fonts, validate the FontDescriptor dictionary
         * Font descriptor type.
         */
        if (PDFFontUtils.isSubsetFont(f1)) {
            // The descriptor Type is checked only for subset fonts, and a missing descriptor or
            // Cos descriptor skips that check without adding any code.
            PDFFontDescriptor fontDescriptor = fsimple.getFontDescriptor();
            if (fontDescriptor != null) {
                PDFCosFontDescriptor cosFontDescr =
                        fontDescriptor.getPDFCosDescriptor();
                if (cosFontDescr != null) {
                    FontProcessor.
                    validateFontType(cosFontDescr.getCosDictionary(),
                                     ASName.k_FontDescriptor,
                                     handler,
                                     errorSetX,
                                     PDFAFontErrorCode.typeIncorrectInFontDescriptor,
                                     PDFAFontErrorCode.typeAbsentInFontDescriptor);
                }
            }
        }
        return errorSetX;
    }

    /**
     * Adds at most one CharSet code per call. A missing CharSet adds missingOrIncompleteCharSet at
     * once. Otherwise the method walks every glyph of the font program and stops at the first
     * glyph that is used but not named in the CharSet. A FontEngineException adds fontDataCorrupt
     * instead. The font must have a descriptor, because it is read without a null check.
     */
    static void updateCharsetErrorCode(HashSet<Integer> charCodes,
                                               PDFAErrorSetFont errorSetX,
                                               PDFFontSimple f1)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException,
            PDFFontException {
        ASString charSetASS =
            f1.getFontDescriptor().getCharSet();
        // if charSet present
        if (charSetASS != null) {
            try {
                // get afe font
                Font smallFontOb = f1.getAFEFont();
                // Without a font engine font or its PDF description the check cannot be made, so
                // the method returns without adding any code.
                if(smallFontOb == null) return;
                // load font
                PDFFontDescription smallFontDescOb = smallFontOb.getPDFFontDescription();
                if(smallFontDescOb == null) return;
                // glyphs used in the document
                HashSet<String> gnamesUsed = new HashSet<String>();
                // Each char code is turned into the glyph name the document uses. The set removes
                // duplicates, so two codes that map to one glyph count once.
                for(int code: charCodes) {
                    String name = f1.charCode2glyphName(code);
                    gnamesUsed.add(name);
                }
                // charset glyph names
                final String ocharSet = charSetASS.asString();
                int ngchars = smallFontDescOb.getNumGlyphs();
                final String mark = "/";
                String[] chnames = null;
                // Splitting on the slash turns a CharSet such as "/a/b" into "", "a" and "b". Only
                // whole names are compared below, never prefixes.
                chnames = ocharSet.split(mark);
                boolean foundProb = false;
                boolean foundMatch;
                // for all glyphs in the font
                for(int i=0; i<=(ngchars-1); i++) {
                    foundMatch = false;
                    String glyphName = smallFontDescOb.getGlyphName(i);
                    // if used glyph
                    if(gnamesUsed.contains(glyphName)) {
                            // look for matching charset glyph name
                        for(int k=0; k<chnames.length; k++) {
                            if(chnames[k].equals(glyphName)) {
                                foundMatch = true;
                                break;
                            }
                        }
                        // foundProb is set only for a used glyph with no CharSet match, so the
                        // test below fires in that same pass and the loop ends at the first such
                        // glyph.
                        if(foundMatch)
                            continue;
                        else
                            foundProb = true;
                    }
                    if(foundProb) {
                        /*
                         * Embedded CharSet must match
                         * the actual glyphs in the font program
                         */
                        errorSetX.addErrorCode(PDFAFontErrorCode.missingOrIncompleteCharSet);
                        break;
                    }
                }
            } catch(FontEngineException fee) {
                /*
                 * Font Data Corrupt
                 */
                errorSetX.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
            }
        }
        else {
            /*
             * Embedded CharSet must match the actual
             * glyphs in the font program
             */
            errorSetX.addErrorCode(PDFAFontErrorCode.missingOrIncompleteCharSet);
        }
    }
}
