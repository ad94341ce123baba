package com.adobe.pdfjt.core.exceptions;

/**
 * Checked root of the PDF exceptions shown here. It only forwards to the Exception constructors.
 */
public class PDFException extends Exception
{
    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor of the super class
     * @param message - message
     */
    public PDFException(String message)
    {
        super(message);
    }

    /**
     * Constructor of the super class 
     * @param message - message
     * @param cause - cause
     */
    public PDFException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructor of the super class 
     * @param cause - cause
     */
    public PDFException(Throwable cause)
    {
        super(cause);
    }    
}
