package com.peldevo.shaded.com.rsa.jsafe.crypto;

/**
 * An instance of <code>JSAFE_Exception</code> is thrown when a general error is encountered during processing with the
 * Crypto-J toolkit.
 * 
 * @see JSAFE_InvalidUseException
 * 
 * 
 */
public abstract class JSAFE_Exception
    extends Exception
{
    /**
     * Default constructor
     */
    public JSAFE_Exception()
    {
    }

    /**
     * @param message the message
     */
    public JSAFE_Exception( final String message )
    {
        super( message );
    }

    /**
     * @param cause the cause, whose message is used
     */
    public JSAFE_Exception( final Throwable cause )
    {
        // Only the cause's message is kept. The cause itself is not attached, so getCause()
        // returns null.
        super( cause.getMessage() );
    }
}
