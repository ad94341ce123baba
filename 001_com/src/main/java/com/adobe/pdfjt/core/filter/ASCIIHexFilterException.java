/*
 * Signals malformed ASCIIHex input, such as an illegal character, as a FilterException.
 */
package com.adobe.pdfjt.core.filter;

public class ASCIIHexFilterException extends FilterException
{
    static final long serialVersionUID = 0;
    
    public ASCIIHexFilterException(String message)
    {
        super(message);
    }
}
