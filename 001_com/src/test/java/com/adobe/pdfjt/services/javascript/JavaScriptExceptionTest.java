/*
 * Checks the message format when the message argument is null: the null is written as the text
 * null, followed by the file name and the line number.
 */
package com.adobe.pdfjt.services.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JavaScriptExceptionTest
{
    @Test
    void messageOfExceptionBuiltWithoutMessage()
    {
        JavaScriptException exc = new JavaScriptException(null, "doc.js", 3);

        assertEquals("null in doc.js at line number 3", exc.getMessage());
    }
}
