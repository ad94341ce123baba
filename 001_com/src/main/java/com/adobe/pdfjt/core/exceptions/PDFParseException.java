/*
 * A checked PDFInvalidDocumentException for text inside a document, such as a date or a number,
 * that fails to parse. The cause-taking constructors keep the underlying parse error attached for
 * the handler.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * Text that does not parse, such as a date or a number in a content stream: a kind of invalid
 * document.
 */
public class PDFParseException extends PDFInvalidDocumentException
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
    public PDFParseException(String message)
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
    public PDFParseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFParseException(Throwable cause)
    {
        super(cause);
    }
}
