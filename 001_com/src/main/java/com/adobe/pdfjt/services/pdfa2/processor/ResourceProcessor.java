/*
 * Validates one resource dictionary by running five checks in a fixed order: color spaces,
 * ExtGStates, fonts, XObjects, then patterns. Each check receives the matching part of the
 * ReferencedResources record alongside the resource maps. A false result from any check stops
 * processing at once and is returned. A PDFInvalidDocumentException from a check is turned into a
 * general-failure error set for that category and handed to the validation handler, whose answer
 * decides whether the remaining checks still run.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ColorSpaceErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2ExtGStateErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PatternErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XObjectErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.font.FontProcessor;

class ResourceProcessor
{
    //
    // Validate a PDFResources object
    //
    static boolean processResources(final PDFResources resources,
            final ReferencedResources referenced,
            final DocumentProcessor docProcessorImpl,
            final PDFA2ConformanceLevel conformanceLevel,
            final PDFA2ConversionOptions conversionOptions,
            final TrackingConversionHandler cHandlerImpl,
            final PDFA2ValidationOptions validationOptions, 
            final TrackingValidationHandler vHandlerImpl,
            final TransparencyState transparencyState)     
    throws PDFIOException, PDFSecurityException
    {
        // Null resources count as valid; referenced is dereferenced only after this guard, so it
        // must be non-null whenever resources is.
        if (resources == null) {
            return true;
        }

        // Do color space validation
        try {
            // The color space check receives the whole resources object and the graphics states
            // recorded as referenced.
            if (!ColorSpaceValidator.validateColorSpaceMap(resources,
                                                           referenced.getGraphicsStates(),
                                                           docProcessorImpl,
                                                           conformanceLevel,
                                                           conversionOptions,
                                                           cHandlerImpl,
                                                           validationOptions,
                                                           vHandlerImpl)) {
                return false;
            }
        } catch (final PDFInvalidDocumentException e) {
            // Each category's error set holds a single general-failure code at position 0,0; a
            // true answer lets the ExtGState check run next.
            if (!vHandlerImpl.colorSpaceError(new PDFA2ErrorSet(
                    new PDFA2ColorSpaceErrorPDFGeneralFailure(0, 0)))) {
                return false;
            }
        }

        // Do ExtGState validation
        try {
            // The ExtGState check receives the ExtGState map together with the names of the
            // graphics states recorded as referenced.
            if (!ExtGStateValidator.validateExtGStateMap(resources.getExtGStateMap(),
                                                         referenced.getGraphicsStateNames(),
                                                         conversionOptions,
                                                         cHandlerImpl,
                                                         validationOptions,
                                                         vHandlerImpl)) {
                return false;
            }
        } catch (final PDFInvalidDocumentException e) {
            // Unlike the other error callbacks, extGStateError is called with null as its first
            // argument.
            if (!vHandlerImpl.extGStateError(null, new PDFA2ErrorSet(
                    new PDFA2ExtGStateErrorPDFGeneralFailure(0, 0)))) {
                return false;
            }
        }

        // Do font validation
        try {
            // getFontMap sits inside the outer try, so a failure to read the font map is reported
            // as a font error just like a failure during font processing.
            final PDFFontMap fontMap = resources.getFontMap();
            try {
                if (!FontProcessor.process(fontMap,
                                           referenced,
                                           docProcessorImpl,
                                           conformanceLevel,
                                           conversionOptions,
                                           cHandlerImpl,
                                           validationOptions,
                                           vHandlerImpl,
                                           transparencyState)) {
                    return false;
                }
            } catch (final PDFInvalidParameterException e) {
                // Wrapping the parameter exception sends it to the outer catch, so both exception
                // types produce the same font general-failure report.
                throw new PDFInvalidDocumentException(e);
            }
        } catch (final PDFInvalidDocumentException e) {
            if (!vHandlerImpl.fontError(new PDFA2ErrorSet(
                    new PDFA2FontErrorPDFGeneralFailure(0, 0)))) {
                return false;
            }
        }

        // Do XObject validation
        try {
            // XObject processing also receives the resources and the transparency state, along
            // with the XObjects recorded as referenced.
            if (!XObjectProcessor.processXObjects(resources.getXObjectMap(),
                                                  referenced.getXObjects(),
                                                  docProcessorImpl,
                                                  resources,
                                                  conformanceLevel,
                                                  conversionOptions,
                                                  cHandlerImpl,
                                                  validationOptions,
                                                  vHandlerImpl,
                                                  transparencyState)) {
                return false;
            }
        } catch (final PDFInvalidDocumentException e) {
            if (!vHandlerImpl.xObjectError(new PDFA2ErrorSet(
                    new PDFA2XObjectErrorPDFGeneralFailure(0, 0)))) {
                return false;
            }
        }

        // Do pattern validation
        try {
            // Patterns are checked last; PatternProcessor visits only those named in
            // referenced.getPatterns().
            if (!PatternProcessor.processPatternMap(resources.getPatternMap(),
                                                    referenced.getPatterns(),
                                                    docProcessorImpl,
                                                    resources,
                                                    conformanceLevel,
                                                    conversionOptions,
                                                    cHandlerImpl,
                                                    validationOptions,
                                                    vHandlerImpl,
                                                    transparencyState)) {
                return false;
            }
        } catch (final PDFInvalidDocumentException e) {
            if (!vHandlerImpl.patternError(new PDFA2ErrorSet(
                    new PDFA2PatternErrorPDFGeneralFailure(0, 0)))) {
                return false;
            }
        }

        // Reached when every check passed or the handler accepted each reported error.
        return true;
    }
}
