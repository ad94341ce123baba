/*
 * Wraps a compiled Rhino script so its top-level declarations can be read and written like
 * properties of an object. The scope is built lazily by the first get or put, and the compiled
 * code runs once at that moment. Later calls therefore see the variables as the script and any
 * earlier puts left them.
 */
package com.adobe.pdfjt.services.xfa.form.scripthandler;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A compiled XFA script object. Its top-level variables and functions become properties: the
 * script runs once, in its own scope below the caller's scope, on the first get or put.
 */
public class ScriptObject
{
    private final Script code;

    private ScriptableObject scope;

    public ScriptObject(Script code)
    {
        this.code = code;
    }

    public Script getCode()
    {
        return code;
    }

    private ScriptableObject scope(Scriptable caller)
    {
        // Only the first call builds the scope, so the caller passed then fixes its parent;
        // callers passed later are ignored.
        if (scope == null)
        {
            Context cx = Context.enter();
            try
            {
                scope = new NativeObject();
                // With a null caller the scope gets no parent or prototype, so the script can only
                // resolve names it defines itself.
                if (caller != null)
                {
                    Scriptable top = ScriptableObject.getTopLevelScope(caller);
                    scope.setParentScope(top);
                    scope.setPrototype(ScriptableObject.getObjectPrototype(top));
                }
                code.exec(cx, scope);
            }
            finally
            {
                // exit sits in finally so it always pairs with enter, even when the script throws.
                Context.exit();
            }
        }
        return scope;
    }

    /** The value of a variable of the script object, or Scriptable.NOT_FOUND. */
    public Object get(String name, Scriptable s)
    {
        return ScriptableObject.getProperty(scope(s), name);
    }

    /** Sets a variable of the script object. */
    public void put(String name, Scriptable s, Object value)
    {
        ScriptableObject.putProperty(scope(s), name, value);
    }
}
