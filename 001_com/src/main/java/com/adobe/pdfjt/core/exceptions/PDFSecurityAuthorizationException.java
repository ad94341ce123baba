/*
 * A checked PDFSecurityException for credentials that fail to open the document or lack permission
 * for an operation. It is a sibling of PDFSecurityConfigurationException, so authorization
 * failures and setup failures can be caught apart.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * The credentials given do not open the document or do not allow the operation.
 */
public class PDFSecurityAuthorizationException extends PDFSecurityException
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
    public PDFSecurityAuthorizationException(String message)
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
    public PDFSecurityAuthorizationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFSecurityAuthorizationException(Throwable cause)
    {
        super(cause);
    }
}
