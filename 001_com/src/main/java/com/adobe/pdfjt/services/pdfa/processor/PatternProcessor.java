/*
 * Checks the tiling patterns of a resource dictionary for PDF/A by running each pattern's content
 * stream through ContentProcessor. processPatterns chooses which patterns to visit: every tiling
 * pattern in the map when unused resources are validated, otherwise only the names that content
 * used. processTilingPattern wraps each pattern in beginPatternScan and endPatternScan calls on
 * the validation handler. It reports a malformed pattern as a pattern error set and, during
 * conversion, writes detached resources back into the pattern. A false from any handler callback
 * stops the walk and is returned to the caller.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternMap;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetPattern;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAPatternErrorCode;

import java.util.Iterator;
import java.util.Set;

class PatternProcessor
{
    /**
     * Returns false as soon as one pattern check returns false, and true otherwise; a null or
     * empty map has nothing to check and passes.
     */
    static boolean processPatterns(PDFPatternMap patternMap, Set resourceNames,
                                   DocumentProcessor documentProcessor,
                                   PDFAConformanceLevel conformanceLevel,
                                   PDFAConversionOptions conversionOptions,
                                   PDFAConversionHandler conversionHandler,
                                   PDFAValidationOptions validationOptions,
                                   PDFAValidationHandler validationHandler)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if ((patternMap == null) || patternMap.isEmpty())
        {
            return true;
        }

        // In this mode the map itself supplies the names, so patterns that no content refers to
        // are still checked; non-tiling patterns such as shadings are skipped.
        if (validationOptions.validateUnusedResourcesEnabled())
        {
            Set resourceNameSet = patternMap.keySet();
            Iterator resourceNameIterator = resourceNameSet.iterator();

            while (resourceNameIterator.hasNext())
            {
                ASName resourceName = (ASName) resourceNameIterator.next();
                PDFPattern pattern = patternMap.get(resourceName);
                if (pattern instanceof PDFPatternTiling)
                {
                    if (!processTilingPattern(resourceName, (PDFPatternTiling) pattern,
                                              documentProcessor, conformanceLevel,
                                              conversionOptions, conversionHandler,
                                              validationOptions, validationHandler))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        else
        {
            // Otherwise only the names collected from content are visited; if none were collected
            // there is nothing to check.
            if ((resourceNames == null) || resourceNames.isEmpty())
            {
                return true;
            }

            Iterator resourceNameIterator = resourceNames.iterator();
            while (resourceNameIterator.hasNext())
            {
                ASName resourceName = (ASName) resourceNameIterator.next();
                PDFPattern mapPattern = patternMap.get(resourceName);
                // A name missing from the map, or one naming a non-tiling pattern, becomes null,
                // which processTilingPattern accepts without reporting anything.
                PDFPatternTiling pattern = (mapPattern instanceof PDFPatternTiling)
                                           ? (PDFPatternTiling) mapPattern : null;

                if (!processTilingPattern(resourceName, pattern, documentProcessor, conformanceLevel,
                                          conversionOptions, conversionHandler,
                                          validationOptions, validationHandler))
                {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Returns false if beginPatternScan, the content pass or patternError refuses to go on;
     * otherwise returns whatever endPatternScan returns.
     */
    static boolean processTilingPattern(ASName resourceName, PDFPatternTiling pattern,
                                        DocumentProcessor documentProcessor,
                                        PDFAConformanceLevel conformanceLevel,
                                        PDFAConversionOptions conversionOptions,
                                        PDFAConversionHandler conversionHandler,
                                        PDFAValidationOptions validationOptions,
                                        PDFAValidationHandler validationHandler)
    throws PDFIOException, PDFSecurityException
    {
        if (pattern == null) { return true; }

        if (!validationHandler.beginPatternScan(resourceName, pattern))
        {
            return false;
        }

        // Collects parse failures so they are reported once, after the content pass.
        PDFAErrorSetPattern errorSetPattern = new PDFAErrorSetPattern();

        try
        {
            // Wraps the pattern's content stream so ContentProcessor can read it and, during
            // conversion, rewrite it.
            ModifiableContent modplf = ModifiableContent.newInstance(pattern);

            if (!ContentProcessor.process(modplf, pattern, null,
                                          documentProcessor, conformanceLevel,
                                          conversionOptions, conversionHandler,
                                          validationOptions, validationHandler))
            {
                // Returning here skips endPatternScan, so the handler gets no closing call for
                // this pattern.
                return false;
            }
            else if ((conversionHandler != null) && modplf.resourcesDetached())
            {
                PDFResources resources = modplf.getResources();
                if ((resources != null) && (!resources.isEmpty()))
                {
                    try
                    {
                        pattern.setResources(modplf.getResources());
                    }
                                                                   catch (PDFInvalidParameterException e) {}
                }
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // A malformed pattern does not abort the walk; it becomes a general failure that is
            // reported through patternError below.
            errorSetPattern.addErrorCode(PDFAPatternErrorCode.pdfGeneralFailure);
        }

        if (errorSetPattern.hasErrors())
        {
            if (!validationHandler.patternError(errorSetPattern))
            {
                return false;
            }
        }

        // Also reached after an error the handler chose to tolerate, so every scan that gets this
        // far is closed.
        return validationHandler.endPatternScan();
    }
}
