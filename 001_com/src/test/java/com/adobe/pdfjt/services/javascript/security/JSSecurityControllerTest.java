/*
 * Runs a throwing Callable through JSSecurityController.callWithDomain and checks that the Rhino
 * JavaScriptException comes out as the very same object, not wrapped in another exception.
 */
package com.adobe.pdfjt.services.javascript.security;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.AccessController;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.JavaScriptException;

class JSSecurityControllerTest
{
    @Test
    void scriptThrownValueReachesCallerUnwrapped()
    {
        JavaScriptException thrown = new JavaScriptException("boom", "script", 1);
        Callable callable = (cx, scope, thisObj, args) -> { throw thrown; };
        JSSecurityController controller = new JSSecurityController(null);

        // The context comes from AccessController.getContext; the other arguments are null or
        // empty because the callable ignores them.
        JavaScriptException caught = assertThrows(JavaScriptException.class, () -> controller
                .callWithDomain(AccessController.getContext(), null, callable, null, null, new Object[0]));
        assertSame(thrown, caught);
    }
}
