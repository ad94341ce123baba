// Stand-in for com.adobe.xfa.template.Items (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template;

import com.adobe.xfa.ProtoableNode;

public class Items extends ProtoableNode {

    public Items() {
        this(null, null, "items");
    }

    public Items(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
