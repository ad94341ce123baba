/*
 * Carries a calculator error in one of two forms: a plain message, or, through the three-argument
 * constructor, a message built from the parser's last good token and the token kinds it expected.
 * In the second form those inputs are also kept in public fields so the caller can inspect them.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

/**
 * Thrown when the type 4 function calculator meets input its grammar does not allow, or a
 * calculation it cannot do (such as a division by zero).
 */
public class ParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The last token read successfully, when made by the parser.
     */
    public Token currentToken;

    /**
     * The token kinds that would have been accepted.
     */
    public int[][] expectedTokenSequences;

    /**
     * Printable images of the token kinds, indexed by kind, both for the offending token and for
     * each expected kind.
     */
    public String[] tokenImage;

    public ParseException()
    {
        super();
    }

    public ParseException(String message)
    {
        super(message);
    }

    public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage)
    {
        super(describe(currentToken, expectedTokenSequences, tokenImage));
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImage = tokenImage;
    }

    private static String describe(Token currentToken, int[][] expected, String[] tokenImage)
    {
        StringBuilder sb = new StringBuilder("Encountered \"");
        // The offending token is the one after the last good token, so the message reports
        // currentToken.next. With no current token, or no next token, only empty quotes are
        // written.
        Token tok = currentToken == null ? null : currentToken.next;
        if (tok != null)
        {
            // A token of kind 0 is shown by tokenImage[0] instead of its own text. The message
            // then gives the token's begin line and column.
            sb.append(tok.kind == 0 ? tokenImage[0] : tok.image);
            sb.append("\" at line ").append(tok.beginLine).append(", column ").append(tok.beginColumn);
        }
        else
        {
            sb.append('"');
        }
        sb.append(". Was expecting one of:");
        // expected must not be null, and every kind in it must index tokenImage. Each kind's image
        // is appended after a space, and the sequences run together into one list.
        for (int[] sequence : expected)
        {
            for (int kind : sequence)
            {
                sb.append(' ').append(tokenImage[kind]);
            }
        }
        return sb.toString();
    }
}
