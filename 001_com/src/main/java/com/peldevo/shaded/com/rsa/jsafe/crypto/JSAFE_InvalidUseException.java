package com.peldevo.shaded.com.rsa.jsafe.crypto;

/**
 * An instance of <code>JSAFE_InvalidUseException</code> is thrown when one of the Crypto-J toolkit's API methods is
 * improperly used.
 * 
 * @see JSAFE_Exception
 * 
 * 
 */
public class JSAFE_InvalidUseException
    extends JSAFE_Exception
{
    /**
     * Default constructor
     */
    public JSAFE_InvalidUseException()
    {
    }

    /**
     * @param message the message
     */
    public JSAFE_InvalidUseException( final String message )
    {
        super( message );
    }

    /**
     * @param cause the cause
     */
    public JSAFE_InvalidUseException( final Throwable cause )
    {
        // Goes through JSAFE_Exception, so only the cause's message is kept.
        super( cause );
    }
}
