// Stand-in for com.adobe.xfa.template.formatting.Fill (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.formatting;

import com.adobe.xfa.ProtoableNode;

public class Fill extends ProtoableNode {

    public Fill() {
        this(null, null, "fill");
    }

    public Fill(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
