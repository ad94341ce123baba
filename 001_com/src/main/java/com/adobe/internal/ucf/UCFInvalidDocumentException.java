/*
 * Signals that container bytes could not be read as ZIP; UCFFile's reading constructor throws it
 * when a central record's name runs past the data.
 */
package com.adobe.internal.ucf;

/**
 * I/O Library UCF Container - the container bytes are not a ZIP/UCF file this library can read
 */
public class UCFInvalidDocumentException extends UCFException
{
    private static final long serialVersionUID = 1L;

    public UCFInvalidDocumentException( String message )
    {
        super( message );
    }

    public UCFInvalidDocumentException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
