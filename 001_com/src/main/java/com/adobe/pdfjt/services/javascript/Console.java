/*
 * Exposes a console object to scripts, with a table that maps show, hide, println and clear onto
 * the methods here. Only println does anything: it writes the text to standard output when console
 * use is enabled for the current document.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.ConsoleParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class Console extends ESObject {

    /** Custom serial id */
    private static final long serialVersionUID = -3183426224252421612L;

    /*
     * 
     * <PRE> console.show console.hide
     * console.println(s : String) console.clear </PRE>
     */

    /** Internal JS mapping table */
    protected static final ScriptTable scriptTable = new ScriptTable(
            "Console.class", new HashMap(4) {
                /**
                 * Custom serial id
				 */
				private static final long serialVersionUID = 1L;

				{
                    // Each Function entry binds a JavaScript name to the Java method of the same
                    // name in this class.
                    put("show", new Function(Console.class, "show",
                            Param.Type.Object, ConsoleParams.show, 2, false,
                            false));
                    put("hide", new Function(Console.class, "hide",
                            Param.Type.Object, ConsoleParams.hide, 2, false,
                            false));
                    put("println", new Function(Console.class, "println",
                            Param.Type.Object, ConsoleParams.println, 1, false,
                            false));
                    put("clear", new Function(Console.class, "clear",
                            Param.Type.Object, ConsoleParams.clear, 2, false,
                            false));
                }

            }, new HashMap(0) { /** Custom serial id */
				private static final long serialVersionUID = 1L;

			} /* properties */
    );

    /**
     * Defers property lookup entirely to ESObject.
     */
    public Object get(String aPropertyAlias, Scriptable aScriptScope) {
        return super.get(aPropertyAlias, aScriptScope);
    }

    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    public String getClassName() {
        return "Console";
    }

    public void show() {
    }

    public void hide() {
    }

    public void println(String string) {
        // The setting is read on every call: the parent scope is cast to Doc, and the handler
        // registered for that Doc's active document decides. A parent scope that is not a Doc
        // throws ClassCastException.
        boolean enabled = JavaScriptHandler.getRegisteredInstance(
                ((Doc) getParentScope()).getActiveDocument()).isUseConsole();
        // The text "undefined", in any letter case, is suppressed; a null string throws
        // NullPointerException here.
        if (enabled && !string.equalsIgnoreCase("undefined")) {
            System.out.println(string);
        }
    }

    public void clear() {
    }

}
