/*
 * A checked PDFException for a font that cannot be read, embedded or used. It adds nothing beyond
 * three constructors that forward the message and cause, so its only role is to let callers catch
 * font failures apart from other PDFExceptions.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A font that cannot be read, embedded or used.
 */
public class PDFFontException extends PDFException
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
    public PDFFontException(String message)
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
    public PDFFontException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFFontException(Throwable cause)
    {
        super(cause);
    }
}
