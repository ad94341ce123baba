/*
 * Validates one resource dictionary category by category, and during conversion lets the handlers
 * repair it: color spaces first, then extended graphics states, fonts, XObjects and patterns. Each
 * category goes to its own validator together with the names a ResourceNames recorded for that
 * category. A malformed-document exception inside a category becomes a general failure error set
 * for that category and is reported to the validation handler. The walk continues unless the
 * handler returns false.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetColorSpace;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetExtGState;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetPattern;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetXObject;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAColorSpaceErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAExtGStateErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAPatternErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAXObjectErrorCode;
import com.adobe.pdfjt.services.pdfa.font.FontProcessor;

class ResourceProcessor
{

    
    /**
     * Returns false as soon as a validator or an error callback returns false, and true after all
     * five categories; null resources pass. usage must not be null, because every category reads a
     * name collection from it.
     */
    static boolean processResources(PDFResources pdfResources,
                                    ResourceNames usage,
                                    DocumentProcessor documentProcessor,
                                    PDFAConformanceLevel conformanceLevel,
                                    PDFAConversionOptions conversionOptions,
                                    PDFAConversionHandler conversionHandler,
                                    PDFAValidationOptions validationOptions,
                                    PDFAValidationHandler validationHandler)
    throws PDFIOException, PDFSecurityException
    {
        if (pdfResources == null)
        {
            return true;
        }

        try
        {
            // A name collection is null when content used no name of that kind, and the validator
            // receives that null unchanged.
            if (!ColorSpaceValidator.validateColorSpaceMap(pdfResources.getColorSpaceMap(), usage.getColorSpaceNames(),
                                                           documentProcessor, conformanceLevel,
                                                           conversionOptions, conversionHandler,
                                                           validationOptions, validationHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // A failure while reading the color space map is reported instead of thrown, so later
            // categories are still checked when the handler tolerates it.
            if (!validationHandler.colorSpaceError(new PDFAErrorSetColorSpace(PDFAColorSpaceErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        try
        {
            if (!ExtGStateValidator.validateExtGStateMap(pdfResources.getExtGStateMap(), usage.getExtGStateNames(),
                                                         conversionOptions, conversionHandler,
                                                         validationOptions, validationHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // Reports the same way as for color spaces, passing null as the first argument of
            // extGStateError.
            if (!validationHandler.extGStateError(null, new PDFAErrorSetExtGState(PDFAExtGStateErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        try
        {
            // Reading the font map sits inside the outer try, so a failure there is also reported
            // as a font error.
            PDFFontMap fontMap = pdfResources.getFontMap();
            try
            {
                if (!FontProcessor.process(fontMap, usage.getFontUsages(),
                                           documentProcessor, conformanceLevel,
                                           conversionOptions, conversionHandler,
                                           validationOptions, validationHandler))
                {
                    return false;
                }
            }
            catch (PDFInvalidParameterException e)
            {
                // Wrapping the parameter exception sends it to the outer catch and through the
                // same font error report.
                throw new PDFInvalidDocumentException(e);
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            if (!validationHandler.fontError(new PDFAErrorSetFont(PDFAFontErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }
                                catch (PDFRuntimeException e)
        {
            // Runtime failures during font processing are reported like document failures; only
            // the font step catches them.
            if (!validationHandler.fontError(new PDFAErrorSetFont(PDFAFontErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        try
        {
            // The XObject validator also receives the resource dictionary itself, which no other
            // category's validator does.
            if (!XObjectValidator.processXObjects(pdfResources.getXObjectMap(), usage.getXObjectNames(),
                                                  documentProcessor, pdfResources,
                                                  conformanceLevel, conversionOptions,
                                                  conversionHandler, validationOptions, validationHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            if (!validationHandler.xObjectError(new PDFAErrorSetXObject(PDFAXObjectErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        try
        {
            // Patterns are checked last; PatternProcessor returns true for a null or empty map.
            PDFPatternMap patternMap = pdfResources.getPatternMap();
            if (!PatternProcessor.processPatterns(patternMap, usage.getPatternNames(),
                                                  documentProcessor, conformanceLevel,
                                                  conversionOptions, conversionHandler,
                                                  validationOptions, validationHandler))
            {
                return false;
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            if (!validationHandler.patternError(new PDFAErrorSetPattern(PDFAPatternErrorCode.pdfGeneralFailure)))
            {
                return false;
            }
        }

        // Reached when every category passed or the handler tolerated its error.
        return true;
    }
}
