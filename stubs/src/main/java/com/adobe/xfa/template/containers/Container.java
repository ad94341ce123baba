// Stand-in for com.adobe.xfa.template.containers.Container (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.template.containers;

import com.adobe.xfa.ProtoableNode;

public class Container extends ProtoableNode {

    public Container() {
        this(null, null, "container");
    }

    public Container(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** The presence enum value, or defaultValue when the container has none. */
    public int getRuntimePresence(int defaultValue) {
        return getAttribute(com.adobe.xfa.XFA.PRESENCETAG) != null ? getEnum(com.adobe.xfa.XFA.PRESENCETAG) : defaultValue;
    }

    /** The access enum value, or defaultValue when the container has none. */
    public int getRuntimeAccess(int defaultValue) {
        return getAttribute(com.adobe.xfa.XFA.ACCESSTAG) != null ? getEnum(com.adobe.xfa.XFA.ACCESSTAG) : defaultValue;
    }
}
