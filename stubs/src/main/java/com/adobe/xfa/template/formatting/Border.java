// Stand-in for com.adobe.xfa.template.formatting.Border (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.formatting;

import com.adobe.xfa.ProtoableNode;

public class Border extends ProtoableNode {

    public Border() {
        this(null, null, "border");
    }

    public Border(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
