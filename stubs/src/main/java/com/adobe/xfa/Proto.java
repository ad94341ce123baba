// Stand-in for com.adobe.xfa.Proto (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa;

public class Proto extends ProtoableNode {

    public Proto() {
        this(null, null, "proto");
    }

    public Proto(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
}
