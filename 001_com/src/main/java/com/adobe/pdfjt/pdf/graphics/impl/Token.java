/*
 * Holds one lexical token as public fields that the token manager and the parser fill in. newToken
 * is the factory that chooses the concrete class from the kind.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

/**
 * A token of the type 4 function calculator's input: its kind (see PostScriptCalculatorConstants),
 * its text and its place. Tokens are linked through next as the parser reads ahead.
 */
public class Token
{
    public int kind;

    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    public String image;

    public Token next;

    /**
     * The special (skipped) token before this one, if any.
     */
    public Token specialToken;

    public Token()
    {
    }

    public Token(int kind, String image)
    {
        this.kind = kind;
        this.image = image;
    }

    /**
     * Numbers get a token that gives their value; every other kind a plain token.
     */
    public static Token newToken(int kind, String image)
    {
        // NUMBER tokens are built as ExtendedPostScriptToken, a Token subclass, so a caller can
        // cast to it. Every other kind is built as a plain Token.
        if (kind == PostScriptCalculatorConstants.NUMBER)
        {
            return new ExtendedPostScriptToken(kind, image);
        }
        return new Token(kind, image);
    }

    @Override
    public String toString()
    {
        // Returns the image as it is, which is null for a token built with the no-argument
        // constructor.
        return this.image;
    }
}
