/*
 * Signals a rejected argument; UCFFile's constructor throws it for a null or empty path name.
 * Catching UCFException catches it too.
 */
package com.adobe.internal.ucf;

/**
 * I/O Library UCF Container - an argument the operation cannot take, such as a missing or duplicate path name
 */
public class UCFInvalidParameterException extends UCFException
{
    private static final long serialVersionUID = 1L;

    public UCFInvalidParameterException( String message )
    {
        super( message );
    }

    public UCFInvalidParameterException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
