/*
 * Base checked exception of the container code; each subclass marks one kind of failure and keeps
 * a message and an optional cause.
 */
package com.adobe.internal.ucf;

/**
 * I/O Library UCF Container - root of the UCF exceptions
 */
public class UCFException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UCFException( String message )
    {
        super( message );
    }

    public UCFException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
