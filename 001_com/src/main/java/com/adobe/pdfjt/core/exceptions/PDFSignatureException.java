/*
 * A checked PDFException for signatures that cannot be created, read or validated. The
 * constructors only forward the message and cause, so any signature detail must be put in the
 * message or carried by the cause.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A signature that cannot be made, read or validated.
 */
public class PDFSignatureException extends PDFException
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
    public PDFSignatureException(String message)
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
    public PDFSignatureException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFSignatureException(Throwable cause)
    {
        super(cause);
    }
}
