// Stand-in for com.adobe.xfa.template.containers.Draw (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class Draw extends Container {

    public Draw() {
        this(null, null, "draw");
    }

    public Draw(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
