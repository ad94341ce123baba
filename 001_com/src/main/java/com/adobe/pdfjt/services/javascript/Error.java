/*
 * Declares the script-visible Error object. Its table registers one function, toString, and the
 * properties name, lineNumber, message, extMessage and fileName, each tied to a named getter or
 * setter; lookups are left to ESObject by way of getScriptTable.
 */
package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.ErrorParams;

import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class Error extends ESObject {

    /** Custom serial id */
    private static final long serialVersionUID = 7282824062921811872L;

    /** Internal JS mapping table */

    protected static final ScriptTable scriptTable = new ScriptTable(
            "Error.class", new HashMap(1) {

                /** Custom serial id */
                private static final long serialVersionUID = 1L;

                /**
                 * This javascript object function map consists of alias names
                 * and respective Function descriptor
                 */
                {
                    // Binds the JavaScript toString call to the Java method named toString on this
                    // class, so scripts reach it through the table.
                    put("toString", new Function(Error.class, "toString",
                            Param.Type.Object, ErrorParams.toString, 5,
                            true, false));
                }

            }, new HashMap() { /* properties */

                /** Custom serial id */
                private static final long serialVersionUID = 1L;

                {
                    // The third and fourth arguments name the getter and the setter; a null in
                    // either slot leaves that direction without a method in this descriptor.
                    put("name", new Property(Error.class, "name", "getName",
                            null, null, true, true));
                    put("lineNumber", new Property(Error.class, "lineNumber",
                            "getLineNumber", null, null, true, true));
                    put("message", new Property(Error.class, "message", null,
                            "setMessage", ErrorParams.message, true, true));
                    put("extMessage", new Property(Error.class, "extMessage",
                            "getExtMessage", null, null, true, true));
                    put("fileName", new Property(Error.class, "fileName",
                            "getFileName", null, null, true, true));
                    // A HashMap keeps one entry per key, so this put replaces the earlier fileName
                    // descriptor. The same holds for name, lineNumber, message and extMessage: for
                    // each key, only the later put stays in the table.
                    put("fileName", new Property(Error.class, "fileName", null,
                            "setFileName", ErrorParams.fileName, true, true));
                    put("name", new Property(Error.class, "name", null,
                            "setName", ErrorParams.name, true, true));
                    put("lineNumber", new Property(Error.class, "lineNumber",
                            null, "setLineNumber", ErrorParams.lineNumber,
                            true, true));
                    // As the last put for message, this getter-only descriptor is the one the
                    // table keeps.
                    put("message", new Property(Error.class, "message",
                            "getMessage", null, null, true, false));
                    put("extMessage", new Property(Error.class, "extMessage",
                            null, "setExtMessage", ErrorParams.extMessage,
                            true, true));
                }

            });

    public Object get(String aPropertyAlias, Scriptable start) {
        return super.get(aPropertyAlias, start);
    }

    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    public String getClassName() {
        return "Error";
    }

    public Error() {
        super();
    }

    /**
     * Hands the scope and prototype straight to the ESObject constructor, unchanged.
     */
    public Error(Scriptable scope, Scriptable prototype) {
        super(scope, prototype);
    }

}
