package com.adobe.pdfjt.core.exceptions;

import java.util.HashSet;
import java.util.Set;

/**
 * Exception to represent COS parser errors
 */
public class PDFCosParseException extends PDFInvalidDocumentException {

    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum CosParseErrorType {
        NumberParseError
    };

    /**
     * Starts empty for every instance. A HashSet keeps one entry per type, so adding the same type
     * twice has no further effect.
     */
    private Set<CosParseErrorType> errorTypes = new HashSet<CosParseErrorType>();

    /**
     * Test to see if an error type has been signalled.
     * @param errorType - the error type to check
     * @return true if the error was signalled, false otherwise.
     */
    public boolean hasErrorType(CosParseErrorType errorType) {
    	return errorTypes.contains(errorType);
    }

    /**
     * Add an error type to the set of error types
     * @param errorType - the error type to add
     */
    public void addErrorType(CosParseErrorType errorType) {
    	errorTypes.add(errorType);
    }

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFCosParseException(String message) {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFCosParseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFCosParseException(Throwable cause) {
        super(cause);
    }

}
