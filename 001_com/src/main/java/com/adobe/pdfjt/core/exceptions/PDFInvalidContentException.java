/*
 * A checked exception for content streams that break the content syntax. It extends
 * PDFInvalidDocumentException, so code that catches invalid documents also catches it, along with
 * PDFInvalidStructureException and PDFParseException.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * A content stream that cannot be parsed or does not follow the content syntax.
 */
public class PDFInvalidContentException extends PDFInvalidDocumentException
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
    public PDFInvalidContentException(String message)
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
    public PDFInvalidContentException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFInvalidContentException(Throwable cause)
    {
        super(cause);
    }
}
