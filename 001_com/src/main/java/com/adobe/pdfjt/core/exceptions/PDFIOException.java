/*
 * Carries I/O failures, met while a document is read or written, inside the PDFException
 * hierarchy. The cause-taking constructors let the original I/O error travel with it, so the
 * low-level detail stays available to the handler.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * An I/O failure while reading or writing a document.
 */
public class PDFIOException extends PDFException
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
    public PDFIOException(String message)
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
    public PDFIOException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFIOException(Throwable cause)
    {
        super(cause);
    }
}
