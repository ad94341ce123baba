package com.peldevo.shaded.com.rsa.jsafe.cert;

/**
 * An exception indicating that a failure occurred during request
 * validation.
 */


public class ValidationFailedException extends CertRequestException {
    /**
     * Creates a new <code>ValidationFailedException</code> with the specified
     * detail message. 
     * 
     * @param msg
     *        The detail message
     */
    public ValidationFailedException(String msg) {
        // The message is passed unchanged to CertRequestException, and no cause is set.
        super(msg);
    }


    /**
     * Creates a new <code>ValidationFailedException</code> with no detail
     * message.
     */
    public ValidationFailedException() {
        super();
    }

    /**
     * Creates a new <code>ValidationFailedException</code> with the specified
     * detail message and cause.
     * 
     * @param msg
     *        Error message
     * @param cause
     *        Exception or error that causes this exception
     */
    public ValidationFailedException(String msg, Throwable cause) {
        // The message and cause are both forwarded as given.
        super(msg, cause);
    }

    /**
     * Creates a new <code>ValidationFailedException</code> with the specified
     * cause.
     * 
     * @param cause
     *        Exception or error that causes this exception
     */
    public ValidationFailedException(Throwable cause) {
        // Only the cause is forwarded; any detail message comes from CertRequestException.
        super(cause);
    }


}
