// Stand-in for com.adobe.xfa.template.binding.BindItems (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.binding;

import com.adobe.xfa.ProtoableNode;

public class BindItems extends ProtoableNode {

    public BindItems() {
        this(null, null, "bindItems");
    }

    public BindItems(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
