/*
 * A checked PDFException for documents that break the format beyond what the toolkit tolerates. It
 * is the parent of PDFInvalidContentException, PDFInvalidStructureException and PDFParseException,
 * so one handler for it covers all four kinds.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * The document does not follow the PDF format in a way the toolkit cannot work around.
 */
public class PDFInvalidDocumentException extends PDFException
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
    public PDFInvalidDocumentException(String message)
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
    public PDFInvalidDocumentException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFInvalidDocumentException(Throwable cause)
    {
        super(cause);
    }
}
