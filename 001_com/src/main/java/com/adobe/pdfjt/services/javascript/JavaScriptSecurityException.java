/*
 * Unchecked exception for script calls refused for lack of trusted mode or permission; the
 * no-argument form carries a fixed message and the other wraps a cause.
 */
package com.adobe.pdfjt.services.javascript;

/**
 * Thrown when a script calls a security restricted API outside trusted mode, or
 * when the document's permissions do not allow what the script asks.
 */
public class JavaScriptSecurityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JavaScriptSecurityException() {
        super("Security restricted JavaScript API used without the required permission.");
    }

    public JavaScriptSecurityException(final Throwable cause) {
        super(cause);
    }
}
