/*
 * A checked PDFException for XML payloads in a document that fail to parse or hold unexpected
 * content. It is a direct PDFException rather than a PDFInvalidDocumentException, so
 * invalid-document handlers do not catch it.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * XML (XFA, XMP, XFDF, ...) that cannot be parsed or is not as expected.
 */
public class PDFInvalidXMLException extends PDFException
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
    public PDFInvalidXMLException(String message)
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
    public PDFInvalidXMLException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFInvalidXMLException(Throwable cause)
    {
        super(cause);
    }
}
