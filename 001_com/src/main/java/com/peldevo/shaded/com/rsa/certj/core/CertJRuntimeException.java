/*
 * Unchecked exception whose four constructors pass message and cause unchanged to
 * RuntimeException.
 */
package com.peldevo.shaded.com.rsa.certj.core;

public class CertJRuntimeException extends RuntimeException
{
    public CertJRuntimeException()
    {
    }

    public CertJRuntimeException(final String message)
    {
        super(message);
    }

    public CertJRuntimeException(final Throwable cause)
    {
        super(cause);
    }

    public CertJRuntimeException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
