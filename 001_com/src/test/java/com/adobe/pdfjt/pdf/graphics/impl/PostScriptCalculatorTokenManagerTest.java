/*
 * Reads one token from the PostScript calculator lexer.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class PostScriptCalculatorTokenManagerTest
{
    @Test
    void aSignedNumberMayStartWithItsPoint()
    {
        PostScriptCalculatorTokenManager tokens = new PostScriptCalculatorTokenManager(new SimpleCharStream(new StringReader("-.5 add"), 1, 1));
        Token number = tokens.getNextToken();
        assertEquals(53, number.kind);
        // The number comes back as one token, sign and point included, not as a minus sign
        // followed by .5.
        assertEquals("-.5", number.image);
    }
}
