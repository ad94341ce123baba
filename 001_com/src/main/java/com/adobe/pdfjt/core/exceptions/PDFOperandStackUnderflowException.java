package com.adobe.pdfjt.core.exceptions;

/**
 * Extends PDFRuntimeException, so an operand underflow need not be declared by the methods it
 * passes through.
 */
public class PDFOperandStackUnderflowException extends PDFRuntimeException 
{
    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -5927677427058891613L;

    /**
     * Constructor of the super class
     * @param message - message 
     */
    public PDFOperandStackUnderflowException(String message)
    {
        super(message);
    }

    /**
     * Constructor of the super class 
     * @param message - message
     * @param cause - cause
     */
    public PDFOperandStackUnderflowException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
