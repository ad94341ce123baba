/*
 * An unchecked PDFRuntimeException for PDF features the toolkit does not handle. A handler for
 * PDFRuntimeException also catches it, and its constructors forward unchanged.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A PDF feature that the toolkit does not support. Unchecked, so it passes through methods that
 * declare only the document and I/O exceptions.
 */
public class PDFUnsupportedFeatureException extends PDFRuntimeException
{
    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFUnsupportedFeatureException(String message)
    {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFUnsupportedFeatureException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFUnsupportedFeatureException(Throwable cause)
    {
        // In the cause-only form, the message comes from cause.toString() by way of
        // RuntimeException.
        super(cause);
    }
}
