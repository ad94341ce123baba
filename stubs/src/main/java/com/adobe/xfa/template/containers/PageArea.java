// Stand-in for com.adobe.xfa.template.containers.PageArea (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class PageArea extends Container {

    public PageArea() {
        this(null, null, "pageArea");
    }

    public PageArea(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
