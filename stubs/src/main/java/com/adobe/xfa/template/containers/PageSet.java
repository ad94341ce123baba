// Stand-in for com.adobe.xfa.template.containers.PageSet (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class PageSet extends Container {

    public PageSet() {
        this(null, null, "pageSet");
    }

    public PageSet(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
