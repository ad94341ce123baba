/*
 * An unchecked PDFRuntimeException for a COS number whose text fails to parse when its value is
 * first requested. Because it is unchecked, it can surface from value getters that declare no
 * exceptions. The constructors forward through PDFRuntimeException to RuntimeException.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A COS number whose text does not parse, found when its value is first asked for.
 */
public class PDFCosNumberParseRuntimeException extends PDFRuntimeException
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
    public PDFCosNumberParseRuntimeException(String message)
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
    public PDFCosNumberParseRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFCosNumberParseRuntimeException(Throwable cause)
    {
        // With only a cause, RuntimeException sets the message to cause.toString(), or leaves it
        // null for a null cause.
        super(cause);
    }
}
