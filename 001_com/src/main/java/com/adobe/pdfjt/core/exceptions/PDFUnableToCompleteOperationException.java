/*
 * A checked PDFException used as the general failure of an operation when no more specific
 * exception applies. It shares only PDFException as a parent with the other types, so handlers
 * should catch the specific types before this one.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * An operation that cannot be finished for a reason other than the ones with their own exception.
 */
public class PDFUnableToCompleteOperationException extends PDFException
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
    public PDFUnableToCompleteOperationException(String message)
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
    public PDFUnableToCompleteOperationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFUnableToCompleteOperationException(Throwable cause)
    {
        super(cause);
    }
}
