/*
 * Records the first token the underlying manager produces so the token chain can be replayed from
 * its head. getNextToken stores only that first result and keeps no later tokens, so replay relies
 * on the tokens being linked to one another.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

/**
 * A token manager that keeps the first token of its input, so that the calculator can run the
 * same program again: the parser links the tokens it reads through next, and rewind gives the
 * head of that chain.
 */
public class ExtendedPostScriptTokenManager extends PostScriptCalculatorTokenManager
{
    private Token first;

    public ExtendedPostScriptTokenManager(SimpleCharStream stream)
    {
        super(stream);
    }

    @Override
    public Token getNextToken()
    {
        Token token = super.getNextToken();
        if (this.first == null)
        {
            this.first = token;
        }
        return token;
    }

    /**
     * The first token of the input, read now if none was read yet.
     */
    public Token rewind()
    {
        if (this.first == null)
        {
            // Reading through getNextToken here also records the token as the first one.
            return getNextToken();
        }
        return this.first;
    }
}
