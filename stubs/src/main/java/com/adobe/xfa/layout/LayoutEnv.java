// Stand-in for com.adobe.xfa.layout.LayoutEnv (the XFA forms engine of Adobe, not served by any
// registry): the settings a layout runs with; the stand-in layout needs none.
package com.adobe.xfa.layout;

public class LayoutEnv {
}
