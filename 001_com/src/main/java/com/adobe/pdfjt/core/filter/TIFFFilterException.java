/*
 * Carries a TIFF filter error message up to FilterException, adding no state.
 */
package com.adobe.pdfjt.core.filter;

public class TIFFFilterException
    extends FilterException
{
    static final long serialVersionUID = 0L;

    public TIFFFilterException(final String message)
    {
        super(message);
    }
}
