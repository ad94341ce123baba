/*
 * Checks that get on a new EScriptString serves the count property, with the object itself passed
 * as the start scope.
 */
package com.adobe.pdfjt.services.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EScriptStringTest
{
    @Test
    void countPropertyIsReadable()
    {
        EScriptString eScript = new EScriptString();

        assertEquals(10, eScript.get("count", eScript));
    }
}
