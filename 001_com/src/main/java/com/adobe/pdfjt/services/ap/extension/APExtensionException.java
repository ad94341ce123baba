package com.adobe.pdfjt.services.ap.extension;

/**
 * This exception wraps the any exception that is thrown by the AP extension implementation.
 */
public class APExtensionException extends Exception
{
    /**
     * Ensures interoperability across different versions.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new APExtensionException with a specified message and a Throwable cause.
     *
     * @param message
     *            The detail message for this exception.
     * @param cause
     *            The cause of this exception.
     */
    public APExtensionException(final String message, final Throwable cause)
    {
        // Keeps the provider's original failure as the cause. getMessage returns the given
        // message, not the cause's message.
        super(message, cause);
    }

    /**
     * Constructs a new APExtensionException with a specified message.
     *
     * @param message
     *            The detail message for this exception.
     */
    public APExtensionException(final String message) {
        super(message);
    }

    /**
     * Constructs a new APExtensionException with a Throwable cause.
     *
     * @param cause
     *            The cause of this exception.
     */
    public APExtensionException(final Throwable cause)
    {
        // With only a cause, Throwable sets the detail message to cause.toString(), or to null
        // when the cause is null.
        super(cause);
    }
}
