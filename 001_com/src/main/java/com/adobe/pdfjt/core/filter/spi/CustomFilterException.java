/*
 * Checked exception for custom filter plugins, built with a message and, optionally, the
 * underlying cause.
 */
package com.adobe.pdfjt.core.filter.spi;

public class CustomFilterException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CustomFilterException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomFilterException(String message) {
        super(message);
    }
}
