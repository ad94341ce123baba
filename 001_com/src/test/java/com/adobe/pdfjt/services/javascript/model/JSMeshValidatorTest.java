/*
 * Checks that JSMeshValidator.validateArgs fills an omitted optional argument with the default
 * that its Param declares.
 */
package com.adobe.pdfjt.services.javascript.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JSMeshValidatorTest
{
    @Test
    void omittedOptionalArgumentTakesDeclaredDefault()
    {
        Param param = new Param("cName", Param.Type.String, null, 1, Boolean.TRUE, null, null, null,
                "fallback", null, null, null, null, null, null, null);
        Object[] parameters = new Object[1];

        // No actual arguments are passed; the one-slot parameters array receives the result in
        // place.
        JSMeshValidator.validateArgs(new Param[] {param}, "f", new Object[0], parameters, null, null);

        assertEquals("fallback", parameters[0]);
    }
}
