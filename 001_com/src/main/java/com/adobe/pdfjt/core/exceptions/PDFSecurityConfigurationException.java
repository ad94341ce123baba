/*
 * A checked PDFSecurityException for an unusable security setup, such as a missing algorithm or
 * provider. JCERC4EncryptionHandler throws it when the Cipher rejects an RC4 key, keeping the
 * InvalidKeyException as its cause.
 */
package com.adobe.pdfjt.core.exceptions;

/**
 * The security setup cannot be used, such as a missing algorithm or provider.
 */
public class PDFSecurityConfigurationException extends PDFSecurityException
{
    /**
     * Keep this value unchanged so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct an exception with a given message.
     *
     * @param message
     */
    public PDFSecurityConfigurationException(String message)
    {
        super(message);
    }

    /**
     * Constructor an exception with a given message
     * and wrapper exception.
     *
     * @param message
     * @param cause
     */
    public PDFSecurityConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an exception with a given wrapper exception.
     *
     * @param cause
     */
    public PDFSecurityConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
