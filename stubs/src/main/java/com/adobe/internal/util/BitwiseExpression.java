// Stand-in for com.adobe.internal.util.BitwiseExpression (Adobe's internal utility library, not
// served by any registry): evaluates expressions such as "A|B&(C|D)" over operand names whose truth
// values come from a BitwiseOperandEvaluator. '&' binds tighter than '|'; spaces are ignored; a name
// is any run of other characters.
package com.adobe.internal.util;

public class BitwiseExpression
{
    private final BitwiseOperandEvaluator evaluator;
    private String text;
    private int pos;

    public BitwiseExpression(BitwiseOperandEvaluator evaluator)
    {
        this.evaluator = evaluator;
    }

    public boolean evaluateExpression(String expression) throws MalformedExpressionException, InvalidOperandException
    {
        if (expression == null)
        {
            throw new MalformedExpressionException("No expression");
        }
        text = expression;
        pos = 0;
        boolean result = parseOr();
        skipSpaces();
        if (pos != text.length())
        {
            throw new MalformedExpressionException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
        }
        return result;
    }

    private boolean parseOr() throws MalformedExpressionException, InvalidOperandException
    {
        boolean value = parseAnd();
        while (next('|'))
        {
            boolean right = parseAnd();
            value = value | right;
        }
        return value;
    }

    private boolean parseAnd() throws MalformedExpressionException, InvalidOperandException
    {
        boolean value = parseOperand();
        while (next('&'))
        {
            boolean right = parseOperand();
            value = value & right;
        }
        return value;
    }

    private boolean parseOperand() throws MalformedExpressionException, InvalidOperandException
    {
        if (next('('))
        {
            boolean value = parseOr();
            if (!next(')'))
            {
                throw new MalformedExpressionException("Missing ')' in " + text);
            }
            return value;
        }
        skipSpaces();
        int start = pos;
        while (pos < text.length() && "|&() \t".indexOf(text.charAt(pos)) < 0)
        {
            pos++;
        }
        if (start == pos)
        {
            throw new MalformedExpressionException("Operand expected at " + pos + " in " + text);
        }
        return evaluator.evaluate(text.substring(start, pos));
    }

    private boolean next(char c)
    {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c)
        {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpaces()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
    }
}
