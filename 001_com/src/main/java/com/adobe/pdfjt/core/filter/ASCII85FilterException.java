/*
 * Signals malformed ASCII85 input, such as an illegal character or a missing end marker.
 */
package com.adobe.pdfjt.core.filter;

public class ASCII85FilterException extends FilterException
{
    static final long serialVersionUID = 0;
    
    public ASCII85FilterException(String message)
    {
        super(message);
    }
}
