/*
 * Checked exception that provider methods declare, so callers must handle a provider that cannot
 * answer; each constructor passes its message, cause or both to Exception.
 */
package com.adobe.pdfjt.services.javascript.extension;

/**
 * Thrown by an extension provider when it cannot answer, for example because it
 * is not configured or was found to be invalid.
 */
public class JSExtensionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public JSExtensionException(String message)
    {
        super(message);
    }

    public JSExtensionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public JSExtensionException(Throwable cause)
    {
        super(cause);
    }
}
