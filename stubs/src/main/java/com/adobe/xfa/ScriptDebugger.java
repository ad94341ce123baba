// Stand-in for com.adobe.xfa.ScriptDebugger (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa;

public interface ScriptDebugger {
    void resolvedValue(String a0, com.adobe.xfa.Arg a1);
}
