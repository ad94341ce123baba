/*
 * Carries a RunLength filter error message up to FilterException, adding no state.
 */
package com.adobe.pdfjt.core.filter;

public class RunLengthFilterException
    extends FilterException
{
    static final long serialVersionUID = 0L;

    public RunLengthFilterException(final String message)
    {
        super(message);
    }
}
