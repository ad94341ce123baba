/*
 * A FilterException subtype whose only constructor passes its message on to the superclass.
 */
package com.adobe.pdfjt.core.filter;

public class Base64FilterException extends FilterException
{
    static final long serialVersionUID = 0;
    
    public Base64FilterException(String message)
    {
        super(message);
    }
}
