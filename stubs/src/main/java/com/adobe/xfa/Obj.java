// Stand-in for com.adobe.xfa.Obj (the XFA forms engine of Adobe, not served by any registry):
// the base of everything scripts can reach. The stand-in keeps the script properties set on an
// object; the engine's built-in script methods and properties are not modelled.
package com.adobe.xfa;

import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormat;
import com.adobe.xfa.ut.ResId;

import java.util.HashMap;
import java.util.Map;

public class Obj {
    private Map<String, Arg> scriptProperties;

    /** The object scripts see as "this" for this object. */
    public Obj getScriptThis() {
        return this;
    }

    /** The built-in script method of that name, or null. */
    public ScriptFuncObj getScriptMethodInfo(String name) {
        return null;
    }

    /** True when a method of the given version and availability may not be used by this form. */
    public boolean validateUsageFailedIsFatal(int xfaVersion, int availability) {
        return false;
    }

    public boolean isSameClass(int classTag) {
        return false;
    }

    /** Puts the property's value into result, or an exception value when there is none. */
    public void getScriptProperty(Arg result, String name, DependencyTracker tracker, boolean peek, boolean noSOM) {
        Arg v = scriptProperties != null ? scriptProperties.get(name) : null;
        if (v != null)
            result.assign(v);
        else
            result.setException(new ExFull(new MsgFormat(ResId.ScriptHandlerError, name)));
    }

    public void setScriptProperty(String name, Arg value, boolean bypassProto) {
        if (scriptProperties == null)
            scriptProperties = new HashMap<String, Arg>();
        Arg copy = new Arg();
        copy.assign(value);
        scriptProperties.put(name, copy);
    }

    /** Calls a built-in script method; there are none here, so result gets an exception value. */
    public void invokeFunction(Arg result, String name, Arg[] args, DependencyTracker tracker, boolean bypassProto) {
        result.setException(new ExFull(new MsgFormat(ResId.ScriptHandlerError, name)));
    }
}
