// Stand-in for com.adobe.xfa.ScriptFuncObj (the XFA forms engine of Adobe, not served by any registry):
// the description of a built-in script method: the XFA version it came with and where it may be used.
package com.adobe.xfa;

public class ScriptFuncObj {
    private final String name;
    private final int xfaVersion;
    private final int availability;

    public ScriptFuncObj(String name, int xfaVersion, int availability) {
        this.name = name;
        this.xfaVersion = xfaVersion;
        this.availability = availability;
    }

    public String getName() {
        return name;
    }

    public int getXFAVersion() {
        return xfaVersion;
    }

    public int getAvailability() {
        return availability;
    }
}
