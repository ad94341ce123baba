/*
 * An unchecked PDFRuntimeException raised when a COS object is asked for a kind of value it does
 * not hold. Callers need not declare it, and a handler for PDFRuntimeException also catches it.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A COS object asked for a value of a type it does not hold, such as intValue() of a name.
 */
public class PDFCosUnexpectedTypeException extends PDFRuntimeException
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
    public PDFCosUnexpectedTypeException(String message)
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
    public PDFCosUnexpectedTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFCosUnexpectedTypeException(Throwable cause)
    {
        // In the cause-only form, the message comes from cause.toString(), passed through
        // PDFRuntimeException to RuntimeException.
        super(cause);
    }
}
