// Stand-in for com.adobe.internal.util.BitwiseOperandEvaluator (Adobe's internal utility library, not
// served by any registry): gives BitwiseExpression the truth value of each operand name.
package com.adobe.internal.util;

public interface BitwiseOperandEvaluator
{
    boolean evaluate(String operandName) throws InvalidOperandException;
}
