/*
 * Validates the patterns that content actually uses and, when a conversion handler is present,
 * writes changed resources back into them. processPatternMap walks the operator map of used
 * pattern names and the graphics states they were used under, looks each name up in the pattern
 * map, and dispatches to the tiling or shading routine. The first false result stops the walk and
 * is returned. Tiling patterns have their content stream run through ContentProcessor once per
 * recorded graphics state, while shading patterns have their ExtGState and color space checked.
 * Each pattern is bracketed by beginPatternScan and endPatternScan on the validation handler, with
 * collected errors reported through patternError between them.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidContentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternShading;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.services.pdfa.common.ColorSpaceAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFColorSpaceMapAdapter;
import com.adobe.pdfjt.services.pdfa.common.PDFShadingColorSpaceAdapter;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PatternErrorICCBasedCMYKColorSpaceUsedWithOPMSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2PatternErrorPDFGeneralFailure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class PatternProcessor
{
    /**
     * Process and validate a Pattern map object and all its
     * elements.
     *
     * @param patternMap The pattern map to be processed
     * @param operatorMap Pattern name to operator map used to process patterns
     * @param docProcessorImpl The DocumentProcessor in which this resource
     *        was encountered
     * @param resources The resources that the pattern map object is a part of
     * @param conformanceLevel The desired PDFA conformance level
     * @param cHandlerImpl The conversion handler implementation, can be null
     * @param transparencyState The transparency state information reference
     * @return true if processing of the pattern map object is successful; false
     *         otherwise
     * @throws PDFInvalidDocumentException PDFInvalidDocumentException
     * @throws PDFIOException PDFIOException
     * @throws PDFSecurityException PDFSecurityException
     */
    static boolean processPatternMap(final PDFPatternMap patternMap,
            final LinkedHashMap<ASName, ArrayList<GState>> operatorMap,
            final DocumentProcessor docProcessorImpl,
            final PDFResources resources,
            final PDFA2ConformanceLevel conformanceLevel,
            final PDFA2ConversionOptions conversionOptions,
            final TrackingConversionHandler cHandlerImpl,
            final PDFA2ValidationOptions validationOptions,
            final TrackingValidationHandler vHandlerImpl,
            final TransparencyState transparencyState)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        //
        // Nothing to process
        //
        if ((patternMap == null) || (patternMap.isEmpty()))
        {
            // An absent or empty pattern map counts as success, since there is nothing to
            // validate.
            return true;
        }

        // Only names present in the operator map are processed, so entries of patternMap that no
        // content used are never visited; an empty operator map therefore also means success.
        if ((operatorMap == null) || (operatorMap.isEmpty()))
        {
            return true;
        }

        ASName patternName = null;
        ArrayList<GState> gStateList = null;
        PDFPattern pattern = null;
        // Iterating the LinkedHashMap's entries keeps insertion order, so patterns are processed
        // in the order their uses were recorded.
        Iterator<Map.Entry<ASName, ArrayList<GState>>> it = operatorMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<ASName, ArrayList<GState>> entry = it.next();
            patternName = entry.getKey();
            gStateList = entry.getValue();
            // A name missing from the pattern map gives null, which fails both instanceof tests
            // below and is skipped without error; a pattern of any other type is skipped the same
            // way.
            pattern = patternMap.get(patternName);

            if (pattern instanceof PDFPatternTiling) {
                if (!processTilingPattern(patternName,
                                          (PDFPatternTiling) pattern,
                                          docProcessorImpl,
                                          conformanceLevel,
                                          conversionOptions,
                                          cHandlerImpl,
                                          validationOptions,
                                          vHandlerImpl,
                                          gStateList,
                                          transparencyState)) {
                    // A false from either routine aborts the remaining patterns, and that result
                    // is passed straight up to the caller.
                    return false;
                }
            } else if (pattern instanceof PDFPatternShading) {
                // Shading patterns receive the resources so a named color space can be resolved,
                // but they are not given the transparency state.
                if (!processShadingPattern(patternName,
                                           (PDFPatternShading) pattern,
                                           docProcessorImpl,
                                           resources,
                                           conformanceLevel,
                                           conversionOptions,
                                           cHandlerImpl,
                                           validationOptions,
                                           vHandlerImpl,
                                           gStateList))
                return false;
            }
        }

        // Reached only when every visited pattern returned true or was skipped.
        return true;
    }

    // Process and validate a Tiling Pattern object
    static boolean processTilingPattern(final ASName patternName,
            final PDFPatternTiling tilingPattern,
            final DocumentProcessor docProcessorImpl,
            final PDFA2ConformanceLevel conformanceLevel,
            final PDFA2ConversionOptions conversionOptions,
            final TrackingConversionHandler cHandlerImpl,
            final PDFA2ValidationOptions validationOptions,
            final TrackingValidationHandler vHandlerImpl,
            ArrayList<GState> gStateList,
            final TransparencyState transparencyState)
    throws PDFIOException, PDFSecurityException
    {
        // processPatternMap never passes null here because of its instanceof test; this guard
        // covers direct callers.
        if (tilingPattern == null) {
            return true;
        }

        // The handler may veto the scan; returning here skips all parsing and also skips
        // endPatternScan.
        if (!vHandlerImpl.beginPatternScan(patternName, tilingPattern)) {
            return false;
        }

        // Collects only errors raised in this method; ContentProcessor reports its own errors
        // through the handlers.
        final PDFA2ErrorSet patternErrorSet = new PDFA2ErrorSet();

        try {
            // One ModifiableContent wraps the pattern's stream and the same instance is handed to
            // every ContentProcessor pass below.
            final ModifiableContent newContent = ModifiableContent.newInstance(tilingPattern);

            // With no recorded graphics state, the content is processed once with a null state.
            if ((gStateList == null) || (gStateList.isEmpty())) {
                if (!ContentProcessor.process(newContent,
                                              tilingPattern,
                                              null,
                                              docProcessorImpl,
                                              conformanceLevel,
                                              conversionOptions,
                                              cHandlerImpl,
                                              validationOptions,
                                              vHandlerImpl,
                                              null,
                                              transparencyState)) {
                    // An early false return here, as in the loop below, leaves the scan without
                    // its endPatternScan call.
                    return false;
                }
            } else {
                // Otherwise the content is processed once per recorded state; for example, a
                // pattern painted under two different graphics states is walked twice, each time
                // with the state in force at that use.
                for (int i = 0; i < gStateList.size(); i++){
                    if (!ContentProcessor.process(newContent,
                                                  tilingPattern,
                                                  null,
                                                  docProcessorImpl,
                                                  conformanceLevel,
                                                  conversionOptions,
                                                  cHandlerImpl,
                                                  validationOptions,
                                                  vHandlerImpl,
                                                  gStateList.get(i),
                                                  transparencyState)) {
                        return false;
                    }
                }
            }


            //
            // If the resources have been detached from the pattern object, write
            // them back to the pattern object
            //
            if (cHandlerImpl != null) {
                // Write-back happens only during conversion and only when processing detached the
                // resources; null or empty resources are never written to the pattern.
                if (newContent.resourcesDetached()) {
                    final PDFResources resources = newContent.getResources();
                    if ((resources != null) && (!resources.isEmpty())) {
                        try {
                            // A PDFInvalidParameterException from setResources is swallowed,
                            // leaving the pattern's existing resources in place.
                            tilingPattern.setResources(newContent.getResources());
                        } catch (final PDFInvalidParameterException e) {
                            // Do nothing
                        }
                    }
                }
            }
        } catch (final PDFInvalidDocumentException e) {
            // A document failure while parsing becomes a general pattern error at position 0,0
            // instead of propagating, so the scan still reaches the reporting step.
            patternErrorSet.addErrorCode(
                    new PDFA2PatternErrorPDFGeneralFailure(0, 0));
        }

        // If the handler rejects the error set, the method returns false without calling
        // endPatternScan.
        if (patternErrorSet.hasErrors()) {
            if (!vHandlerImpl.patternError(patternErrorSet)) {
                return false;
            }
        }

        // The handler's answer to endPatternScan becomes the result for this pattern.
        return vHandlerImpl.endPatternScan();
    }

    // Process and validate a Shading Pattern object
    static boolean processShadingPattern(final ASName patternName,
            final PDFPatternShading shadingPattern,
            final DocumentProcessor docProcessorImpl,
            final PDFResources resources,
            final PDFA2ConformanceLevel conformanceLevel,
            final PDFA2ConversionOptions conversionOptions,
            final PDFA2ConversionHandler cHandlerImpl,
            final PDFA2ValidationOptions validationOptions,
            final TrackingValidationHandler vHandlerImpl,
            final ArrayList<GState> gStateList)
    throws PDFIOException, PDFSecurityException
    {
        // Same guard as for tiling patterns; processPatternMap never passes null.
        if (shadingPattern == null) {
            return true;
        }

        // A veto returns false before any check and without endPatternScan.
        if (!vHandlerImpl.beginPatternScan(patternName, shadingPattern)) {
            return false;
        }

        final PDFA2ErrorSet patternErrorSet = new PDFA2ErrorSet();

        try {
            // Both stay null when the pattern has no shading, which later skips the color space
            // validation entirely.
            PDFColorSpace colorSpace = null;
            ColorSpaceAdapter ca = null;

            final PDFShading shading = shadingPattern.getShading();
            if (shading != null) {
                // First try to get the color space from the shading object
                // itself:
                final CosObject colorSpaceCosObject =
                    (shading.getPDFCosObject()).getDictionaryCosObjectValue(
                            ASName.k_ColorSpace);

                // A name other than DeviceRGB, DeviceCMYK or DeviceGray is treated as a resource
                // name and resolved through the resources' color space map; the three device names
                // fall through to the factory below.
                if (colorSpaceCosObject instanceof CosName
                        && colorSpaceCosObject.nameValue() != ASName.k_DeviceRGB
                        && colorSpaceCosObject.nameValue() != ASName.k_DeviceCMYK
                        && colorSpaceCosObject.nameValue() != ASName.k_DeviceGray) {
                    // If this is a named colorspace look it up in the resources:
                    colorSpace = resources.getColorSpace(colorSpaceCosObject.nameValue());
                    // This adapter records the color space map and the name the color space was
                    // found under.
                    ca = new PDFColorSpaceMapAdapter(resources.getColorSpaceMap(), colorSpaceCosObject.nameValue());
                }

                // if we haven't got a color space yet, construct one from the cos object:
                if (colorSpace == null) {
                    colorSpace = PDFColorSpaceFactory.getInstance(colorSpaceCosObject);
                    ca = new PDFShadingColorSpaceAdapter(shading);
                }
            }

            final PDFExtGState extGState = shadingPattern.getExtGState();
            // Set when the ExtGState carries an overprint mode; it selects which color space
            // validation call runs below.
            boolean compositingBlocked = false;
            if (extGState != null) {
                // Validate the ExtGState dictionary
                if (!ExtGStateValidator.validateExtGState(extGState,
                                                          conversionOptions,
                                                          cHandlerImpl,
                                                          validationOptions,
                                                          vHandlerImpl)) {
                    // An ExtGState failure that the handler did not accept aborts the pattern
                    // before its color space is examined.
                    return false;
                }

                // When OPM is present, overprint counts as on if either the fill or the stroke
                // flag is present and true. isBlockedIccColorSpace gets that flag, the mode and
                // the color space, and a false answer records the ICC-based CMYK with OPM error.
                if (extGState.hasOverprintMode()) {
                    try {
                        if (!ColorSpaceValidator.isBlockedIccColorSpace(((extGState.hasOverprintFill() && extGState.getOverprintFill()) ||
                                        (extGState.hasOverprintStroke() && extGState.getOverprintStroke())),
                                        extGState.getOverprintMode(), colorSpace)) {
                            patternErrorSet.addErrorCode(
                                    new PDFA2PatternErrorICCBasedCMYKColorSpaceUsedWithOPMSet(0, 0));
                        }
                    } catch (final PDFInvalidContentException e) {
                        // Invalid content during the overprint check is recorded as a general
                        // failure, and processing continues.
                        patternErrorSet.addErrorCode(
                                new PDFA2PatternErrorPDFGeneralFailure(0, 0));
                    }

                    // Set whenever OPM is present, regardless of the check's outcome or an
                    // exception.
                    compositingBlocked = true;
                }
            }

            // Without a resolved color space no color space validation is done.
            if (colorSpace != null) {
                if (!compositingBlocked) {
                    // The two calls differ only in the last argument: with OPM set, null replaces
                    // gStateList, so the graphics states recorded for the pattern's uses are not
                    // passed to the color space validation.
                    if (!ColorSpaceValidator.validateColorSpace(ca,
                                                                colorSpace.getName(),
                                                                colorSpace,
                                                                docProcessorImpl,
                                                                vHandlerImpl,
                                                                resources,
                                                                conversionOptions,
                                                                cHandlerImpl,
                                                                gStateList)) {
                        return false;
                    }
                } else if (!ColorSpaceValidator.validateColorSpace(ca,
                                                                   colorSpace.getName(),
                                                                   colorSpace,
                                                                   docProcessorImpl,
                                                                   vHandlerImpl,
                                                                   resources,
                                                                   conversionOptions,
                                                                   cHandlerImpl,
                                                                   null)) {
                    return false;
                }
            }
        } catch (final PDFInvalidDocumentException e) {
            // A document failure anywhere above is recorded as a general pattern error at position
            // 0,0.
            patternErrorSet.addErrorCode(
                    new PDFA2PatternErrorPDFGeneralFailure(0, 0));
        }

        // A rejected error set ends the scan with false and no endPatternScan.
        if (patternErrorSet.hasErrors()) {
            if (!vHandlerImpl.patternError(patternErrorSet)) {
                return false;
            }
        }

        // The handler's answer to endPatternScan is the method's result.
        return vHandlerImpl.endPatternScan();
    }
}
