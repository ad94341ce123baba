package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFileStructureErrorCode;

/**
 * Small class to contain the collected file structure errors and the errors 
 * that shouldn't be reported to the Validation handler.
 */
class FileStructureErrorCollector {
    PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> allErrors;
    PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> ignoredErrors;

    FileStructureErrorCollector() {
        allErrors = new PDFA2ErrorSet();
        ignoredErrors = new PDFA2ErrorSet();
    }

    /**
     * Ignored codes are removed through allErrors' own error-code collection before the result is
     * built. Repeated calls give the same remainder.
     */
    PDFA2ErrorSet<PDFA2AbstractFileStructureErrorCode> getRemainingErrors() {
        allErrors.getErrorCodes().removeAll(ignoredErrors.getErrorCodes());
        return new PDFA2ErrorSet(allErrors);
    }
}
