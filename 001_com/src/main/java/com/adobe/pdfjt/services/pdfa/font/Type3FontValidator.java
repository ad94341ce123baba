/*
 * Validates a Type 3 font. It checks the font's Type entry, compares each glyph's CharProcs width
 * with the width the font reports, and runs each glyph's content stream through ContentProcessor
 * with the caller's options and handlers. When unused-resource validation is enabled, every
 * CharProcs entry is processed. Otherwise only the char codes collected from elements are
 * processed, and a code with no content stream is recorded as a missing glyph. A false result from
 * ContentProcessor makes the method return null.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFCharProcs;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;
import com.adobe.pdfjt.services.pdfa.processor.ContentProcessor;
import com.adobe.pdfjt.services.pdfa.processor.DocumentProcessor;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

class Type3FontValidator {

    static PDFAErrorSetFont
    type3FontState(PDFFont f1, List elements,
                   DocumentProcessor processor,
                   PDFAConformanceLevel conformanceLevel,
                   PDFAConversionOptions conversionOptions,
                   PDFAConversionHandler conversionHandler,
                   PDFAValidationOptions validationOptions,
                   PDFAValidationHandler validationHandler)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {

        // Missing input and fonts that are not Type 3 yield an empty set, so any font can be
        // passed in.
        if (f1 == null) return new PDFAErrorSetFont();
        if(elements==null) return new PDFAErrorSetFont();

        if(!(f1 instanceof  PDFFontType3)) {
            return new PDFAErrorSetFont();
        }

        PDFAErrorSetFont stateX = new PDFAErrorSetFont();
        FontProcessor.
        validateFontType(f1.getCosDictionary(), ASName.k_Font,
                         conversionHandler,
                         stateX,
                         PDFAFontErrorCode.typeIncorrectInFont, PDFAFontErrorCode.typeAbsentInFont);
        PDFFontType3 t3 = (PDFFontType3)f1;
        PDFResources lres =
            t3.getResources();
        PDFCharProcs charProcs =
            t3.getCharProcs();
        // Without CharProcs a new empty set is returned rather than stateX, so Type codes recorded
        // above are not part of this result.
        if(charProcs == null) {
            return new PDFAErrorSetFont();
        }

        PDFSimpleFontEncoding encoding =
            t3.getEncoding();
        // Without an encoding, glyph names cannot be tied to codes, so only the Type check results
        // are returned.
        if(encoding == null) {
            return stateX;
        }

        // validationOptions is read without a null check, so callers must always supply it.
        if (validationOptions.validateUnusedResourcesEnabled ())
        {
            //all chars of the font
            boolean createdRes = false;
            for (ASName s : charProcs.keySet()) {
                int charCode = encoding.fromGlyphName(s.asString());
                double w1 = charProcs.getWidth(s);
                double w2 = t3.getGlyphWidthDefaultMissingWidth(charCode);
                // Widths here are compared in glyph space with a tolerance of one unit. For
                // example, 500 against 501.5 records a mismatch, while 500 against 500.9 does not.
                if (Math.abs(w1-w2) > 1) {
                    // glyph width information must be consistent
                    stateX.addErrorCode(PDFAFontErrorCode.mismatchedWidthsInfo);
                }
                PDFContents cont = charProcs.get(s);

                // The resources dictionary is created at most once. After the first creation lres
                // is non-null, so later glyphs reuse it; createdRes stays set until it is attached.
                if (conversionHandler != null) {
                    if (lres == null) {
                        lres = PDFResources.
                               newInstance(t3.getPDFDocument());
                        createdRes = true;
                    }
                }

                // With no conversion handler, lres stays as read from the font and may be null
                // when passed to the content.
                Content content = Content.newInstance(cont, lres);
                if(! ContentProcessor.
                   process(content,
                           charProcs,
                           s,
                           processor,
                           conformanceLevel,
                           conversionOptions,
                           conversionHandler,
                           validationOptions,
                           validationHandler
                           )) {
                    return null;
                }

                // A created resources dictionary is attached only after processing has put
                // something in it. Until then createdRes stays set, so a later glyph can still
                // attach it.
                if(conversionHandler != null) {
                    if(createdRes) {
                        if(!lres.isEmpty()) {
                            t3.setResources(content.getResources());
                            createdRes = false;
                        }
                    }
                }
            } //end for all char procs
        } else {
            //only used chars
            Set codes = FontCharSetChecks.
                         collectCharCodes(t3, elements);
            Iterator it = codes.iterator();
            while(it.hasNext()) {
                int code = ((Integer)it.next()).intValue();
                ASName fullGlyphName =
                    encoding.getGlyphNameAsASName(code);

                // In this mode both widths are scaled by the font matrix a value and compared with
                // a tolerance of 0.001. For example, with a = 0.001, widths 500 and 501 give 0.5
                // against 0.501, which records a mismatch.
                double w1 = charProcs.getWidth(fullGlyphName);
                w1 *= t3.getFontMatrix().geta();
                double w2 = t3.getGlyphWidthDefaultMissingWidth(code);
                if (Math.abs(w1-w2*t3.getFontMatrix().geta()) > 0.001) {
                    // glyph width information must be consistent
                    stateX.addErrorCode(PDFAFontErrorCode.mismatchedWidthsInfo);
                }

                PDFContents cont =
                    charProcs.get(fullGlyphName);
                // A used code whose glyph has no content stream is recorded, and the loop goes on
                // with the remaining codes.
                if(cont != null ) {
                    if(! ContentProcessor.
                       process(Content.newInstance(cont, lres),
                               charProcs,
                               fullGlyphName,
                               processor,
                               conformanceLevel,
                               conversionOptions,
                               conversionHandler,
                               validationOptions,
                               validationHandler
                               )) {
                        return null;
                    }
                } else {
                    //Used charproc is missing
                    stateX.addErrorCode(PDFAFontErrorCode.embeddedFontMissingGlyphs);
                }
            }    //end while all codes
        }    //end only used chars
        return stateX;
    }
}
