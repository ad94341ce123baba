/*
 * Signals use of a closed container; UCFFile's getPathName, copyData and copyCompressedData pass
 * it on from the container's ensureOpen.
 */
package com.adobe.internal.ucf;

/**
 * I/O Library UCF Container - an operation on a container (or one of its files) that is closed
 */
public class UCFInvalidStateException extends UCFException
{
    private static final long serialVersionUID = 1L;

    public UCFInvalidStateException( String message )
    {
        super( message );
    }

    public UCFInvalidStateException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
