// Stand-in for com.adobe.xfa.template.containers.ContentArea (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

public class ContentArea extends Container {

    public ContentArea() {
        this(null, null, "contentArea");
    }

    public ContentArea(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
