// Stand-in for com.adobe.xfa.ProtoableNode (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa;

public class ProtoableNode extends Element {

    public ProtoableNode() {
        this(null, null, "protoableNode");
    }

    public ProtoableNode(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    private ProtoableNode proto;
    private final java.util.List<ProtoableNode> protoed = new java.util.ArrayList<ProtoableNode>();

    /** The node this one is built from (a template node for a form node, or a use="" target). */
    public ProtoableNode getProto() {
        return proto;
    }

    public void setProto(ProtoableNode proto) {
        if (this.proto != null)
            this.proto.protoed.remove(this);
        this.proto = proto;
        if (proto != null)
            proto.protoed.add(this);
    }

    /** The index-th node built from this one, or null past the last. */
    public ProtoableNode getProtoed(int index) {
        return index >= 0 && index < protoed.size() ? protoed.get(index) : null;
    }

    /** Proto references are kept as links here, so there is nothing to resolve again. */
    public void reResolveProto(boolean force) {
    }
}
