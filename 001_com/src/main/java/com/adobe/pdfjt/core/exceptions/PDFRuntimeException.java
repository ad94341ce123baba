/*
 * The unchecked root of the toolkit's runtime exceptions, extended by
 * PDFCosNumberParseRuntimeException, PDFCosUnexpectedTypeException and
 * PDFUnsupportedFeatureException. Each constructor forwards unchanged to RuntimeException.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * Unchecked root of the PDF exceptions: a failure that callers need not declare.
 */
public class PDFRuntimeException extends RuntimeException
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
    public PDFRuntimeException(String message)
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
    public PDFRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFRuntimeException(Throwable cause)
    {
        // RuntimeException takes the message from cause.toString(), or leaves it null for a null
        // cause.
        super(cause);
    }
}
