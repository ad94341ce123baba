package com.adobe.pdfjt.core.exceptions;

/**
 * An exception to represent errors during field calculation.
 */
public class PDFFieldCalculationException extends PDFRuntimeException
{

    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 3588816442710023604L;

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFFieldCalculationException(final String message) {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFFieldCalculationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
