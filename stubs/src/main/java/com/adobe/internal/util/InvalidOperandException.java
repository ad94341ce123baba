// Stand-in for com.adobe.internal.util.InvalidOperandException (Adobe's internal utility library,
// not served by any registry): an operand of a BitwiseExpression that cannot be evaluated.
package com.adobe.internal.util;

public class InvalidOperandException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidOperandException(String message)
    {
        super(message);
    }
}
