/*
 * Chooses which embedded-file checker to use for a PDF/A conformance level, and declares the two
 * checks that each such checker must implement. The static getInstance routes conformance levels
 * whose version string is "2" to the PDF/A-2 processor and Level_3b to the PDF/A-3 processor. It
 * refuses anything else with an exception.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;

import java.io.IOException;
import java.util.HashSet;

abstract class EmbeddedFileProcessor {

    /**
     * The version test runs first, so any level reporting version "2" is routed to PDF/A-2 before
     * the Level_3b comparison is reached. A null conformance fails with a NullPointerException on
     * the getVersion call.
     */
    static EmbeddedFileProcessor getInstance(final PDFA2ConformanceLevel conformance) {
        if (conformance.getVersion().equals("2")) {
            return PDFA2EmbeddedFileProcessor.getInstance();
        } else if (conformance == PDFA2ConformanceLevel.Level_3b) {
            return PDFA3EmbeddedFileProcessor.getInstance();
        } else {
            throw new PDFUnsupportedFeatureException("Only PDF/A-2 a,b,u and PDF/A-3b conformance levels are supported.");
        }
    }

    /**
     * Returns nothing, so any findings go into the caller-supplied globalError set or to the
     * handlers. The set of associated read-only file streams is passed along by the caller.
     */
    abstract void validateObject(final CosObject obj, PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> globalError, final PDFA2ValidationHandler validationHandler, final PDFA2ConversionHandler conversionHandler, final HashSet<CosObject> associatedReadOnlyFileStreams) throws PDFIOException, PDFSecurityException, IOException;

    /**
     * Unlike validateObject, this returns its own error set for the dictionary instead of writing
     * into a shared one.
     */
    abstract PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> validateDictionary(final CosDictionary cosDict, final PDFA2ValidationHandler validationHandler, final PDFA2ConversionHandler conversionHandler, final HashSet<CosObject> associatedReadOnlyFileStreams) throws PDFIOException, PDFSecurityException, IOException, PDFInvalidDocumentException;

}
