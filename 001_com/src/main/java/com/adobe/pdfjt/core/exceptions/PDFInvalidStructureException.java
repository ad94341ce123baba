/*
 * A checked PDFInvalidDocumentException for document structures, such as the structure tree, that
 * do not match the format. Handlers written for invalid documents catch it too, while a dedicated
 * handler can tell structure problems apart.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A document structure (such as the structure tree) that is not as the format requires.
 */
public class PDFInvalidStructureException extends PDFInvalidDocumentException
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
    public PDFInvalidStructureException(String message)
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
    public PDFInvalidStructureException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFInvalidStructureException(Throwable cause)
    {
        super(cause);
    }
}
