package com.adobe.pdfjt.core.exceptions;

/**
 * An exception to represent errors during field validation.
 */
public class PDFFieldValidationException extends PDFRuntimeException
{
    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -150135308393519402L;

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFFieldValidationException(final String message) {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFFieldValidationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
