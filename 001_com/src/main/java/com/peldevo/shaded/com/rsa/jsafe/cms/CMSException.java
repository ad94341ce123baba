package com.peldevo.shaded.com.rsa.jsafe.cms;

import java.io.IOException;

/**
 * Exception for errors during CMS encoding and decoding.
 */
public class CMSException extends IOException {

    private static final long serialVersionUID = 4312777103395962603L;

    /**
     * Default constructor.
     */
    public CMSException() {
    }

    /**
     * Custom constructor used by implementations.
     * 
     * @param message the detail message.
     */
    public CMSException(final String message) {
        super(message);
    }

    /**
     * Creates an exception carrying the message of the given cause.
     * 
     * @param cause the cause
     */
    public CMSException(final Throwable cause) {
        // Only the cause's message is kept; the cause itself is not attached to this exception.
        super(cause.getMessage());
    }

}
