/*
 * Checked CertJ exception for registration and binding failures; its constructors pass a message,
 * a cause or both to CertJException.
 */
package com.peldevo.shaded.com.rsa.certj;

/**
 * Thrown when a provider cannot be registered, found or instantiated.
 */
public class ProviderManagementException extends CertJException {

    public ProviderManagementException(String message) {
        super(message);
    }

    public ProviderManagementException(Exception cause) {
        super(cause);
    }

    public ProviderManagementException(String message, Exception cause) {
        super(message, cause);
    }
}
