package com.adobe.pdfjt.core.exceptions;

/**
 * An exception to represent errors during the evaluation of JavaScript.
 */
public class PDFJavaScriptException extends
PDFRuntimeException
{

    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 4772103085479463875L;

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFJavaScriptException(String message) {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFJavaScriptException(String message, Throwable cause) {
        super(message, cause);
    }

}
