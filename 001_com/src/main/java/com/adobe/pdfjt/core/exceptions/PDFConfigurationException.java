/*
 * A checked PDFException signalling that the runtime environment lacks something an operation
 * needs. Each of the three constructors forwards its message, its cause or both unchanged to the
 * matching PDFException constructor, and the class adds no state of its own beyond the
 * serialization id.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * The environment lacks something the operation needs, such as a parser or a resource.
 */
public class PDFConfigurationException extends PDFException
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
    public PDFConfigurationException(String message)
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
    public PDFConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
