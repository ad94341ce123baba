package com.adobe.pdfjt.core.exceptions;

/**
 * An exception to represent license errors
 */
public class PDFJTLicenseException extends PDFIOException
{

    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1559615848032792971L;

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFJTLicenseException(String message) {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFJTLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFJTLicenseException(Throwable cause) {
        super(cause);
    }

}
