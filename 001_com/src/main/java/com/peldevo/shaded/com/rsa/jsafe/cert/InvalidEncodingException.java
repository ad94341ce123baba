package com.peldevo.shaded.com.rsa.jsafe.cert;

/**
 * This throwable indicates that an encoding could not be parsed.
 */
public class InvalidEncodingException extends RuntimeException {

    /**
     * Creates a new instance of <code>InvalidEncodingException</code> with the specified detail message.
     * 
     * @param msg the detail message.
     */
    public InvalidEncodingException(String msg) {
        // Unchecked, so constructors such as GeneralName(byte[]) can throw it without declaring
        // it.
        super(msg);
    }

    /**
     * Creates a new instance of <code>InvalidEncodingException</code> with the specified cause.
     * 
     * @param cause the cause.
     */
    public InvalidEncodingException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new instance of <code>InvalidEncodingException</code> with the specified detail message and cause.
     * @param msg the detail message.
     * @param cause the cause.
     */
    public InvalidEncodingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
