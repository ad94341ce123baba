/*
 * Two identity-compared markers tell operator tokens from operand tokens.
 */
package com.adobe.pdfjt.pdf.content;

final class TokenType
{
    private TokenType()
    {
    }
    
    public static final TokenType OPERATOR = new TokenType();
    public static final TokenType OPERAND = new TokenType();
}
