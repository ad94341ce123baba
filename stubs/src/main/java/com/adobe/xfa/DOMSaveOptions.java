// Stand-in for com.adobe.xfa.DOMSaveOptions (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa;

public class DOMSaveOptions {
    public void setExcludePreamble(boolean a0) { }
}
