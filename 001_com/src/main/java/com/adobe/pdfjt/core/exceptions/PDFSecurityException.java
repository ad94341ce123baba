package com.adobe.pdfjt.core.exceptions;

/**
 * Checked, since it extends PDFException directly. Callers must catch or declare it.
 */
public class PDFSecurityException extends PDFException
{
    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor of the super class
     * @param message - message
     */
    public PDFSecurityException(String message)
    {
        super(message);
    }

    /**
     * Constructor of the super class 
     * @param message - message
     * @param cause - cause
     */
    public PDFSecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructor of the super class 
     * @param cause - cause
     */
    public PDFSecurityException(Throwable cause)
    {
        super(cause);
    }
}
