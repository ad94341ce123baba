// Stand-in for com.adobe.xfa.template.containers.Subform (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class Subform extends Container {

    public Subform() {
        this(null, null, "subform");
    }

    public Subform(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
