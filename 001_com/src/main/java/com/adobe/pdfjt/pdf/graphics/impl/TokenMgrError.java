/*
 * An unchecked Error, so it passes through methods that declare only ParseException. The detailed
 * constructor builds a message from where the error happened, the bad character and the text read
 * before it.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

/**
 * Thrown by the calculator's token manager when the input has a character no token can start
 * with, or when the token manager is misused.
 */
public class TokenMgrError extends Error
{
    private static final long serialVersionUID = 1L;

    /**
     * The kind of error, as passed by the token manager.
     */
    int errorCode;

    public TokenMgrError()
    {
    }

    public TokenMgrError(String message, int reason)
    {
        super(message);
        this.errorCode = reason;
    }

    public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn,
        String errorAfter, char curChar, int reason)
    {
        // At end of input only <EOF> is named. Otherwise the character is quoted and followed by
        // its numeric code, so x gives "x" (120). lexState does not appear in the message.
        this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
            + (EOFSeen ? "<EOF> " : ("\"" + curChar + "\"") + " (" + (int)curChar + "), ")
            + "after : \"" + errorAfter + "\"", reason);
    }
}
