/*
 * Exception type that FlateInputStream records for malformed or truncated flate data.
 */
package com.adobe.pdfjt.core.filter;

public class FlateFilterException extends FilterException
{
    static final long serialVersionUID = 0L;

    public FlateFilterException(String s)
    {
        super(s);
    }
}
