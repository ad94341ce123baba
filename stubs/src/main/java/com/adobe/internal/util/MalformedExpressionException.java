// Stand-in for com.adobe.internal.util.MalformedExpressionException (Adobe's internal utility
// library, not served by any registry): the text of a BitwiseExpression does not parse.
package com.adobe.internal.util;

public class MalformedExpressionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MalformedExpressionException(String message)
    {
        super(message);
    }
}
