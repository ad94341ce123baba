/*
 * A checked exception that extends java.io.IOException directly rather than PDFException. A
 * handler for PDFException therefore does not see it, while any IOException handler does. The
 * constructors pass straight to IOException.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * Filtered data, or filter parameters, that the filter cannot decode. An IOException, so it
 * passes through the stream methods of the filters, which declare only IOException.
 */
public class PDFFilterFormatException extends java.io.IOException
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
    public PDFFilterFormatException(String message)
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
    public PDFFilterFormatException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFFilterFormatException(Throwable cause)
    {
        // IOException sets the message to the cause's toString(), or to null when the cause is
        // null.
        super(cause);
    }
}
