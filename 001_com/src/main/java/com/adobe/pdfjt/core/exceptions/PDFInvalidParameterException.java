/*
 * A checked PDFException that a method throws when a caller's argument cannot be used. It sits
 * outside PDFInvalidDocumentException, so bad arguments and bad documents can be caught and
 * reported separately.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A caller passed a value the operation cannot take.
 */
public class PDFInvalidParameterException extends PDFException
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
    public PDFInvalidParameterException(String message)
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
    public PDFInvalidParameterException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFInvalidParameterException(Throwable cause)
    {
        super(cause);
    }
}
