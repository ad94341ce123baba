// Stand-in for com.adobe.xfa.Manifest (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa;

public class Manifest extends ProtoableNode {

    public Manifest() {
        this(null, null, "manifest");
    }

    public Manifest(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** The nodes the ref children of the manifest name (SOM expressions resolved from the model). */
    public NodeList doEvaluate() {
        NodeList list = new NodeList();
        Node root = getModel() != null ? getModel() : this;
        for (Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof Element && "ref".equals(c.getClassName())) {
                TextNode t = ((Element) c).getText(true, false, false);
                Node found = t != null ? root.resolveNode(t.getValue().trim()) : null;
                if (found != null)
                    list.append(found);
            }
        }
        return list;
    }
}
