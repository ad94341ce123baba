package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.exceptions.PDFFilterFormatException;

/**
 * The FilterErrors class contains exception throwing functions for
 * filterstreams.
 */
class FilterErrors
{
    /**
     * Throws a PDFFilterFormatException when there is an error decoding image
     * data.
     *
     * @param filterName of the filter causing problem
     * @param message error message
     * @param specViolation spec violated that causes this error
     *
     * @throws PDFFilterFormatException always
     */
    static void throwFormatError(
        final String filterName, final String message,
        final String specViolation)
            throws PDFFilterFormatException
    {
        // This always throws, yet the compiler still sees a void method, so callers need their own
        // return or throw after the call.
        throw new PDFFilterFormatException(message);
    }
}
