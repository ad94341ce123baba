// Stand-in for com.adobe.xfa.content.ExDataValue (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.content;

import com.adobe.xfa.ProtoableNode;

public class ExDataValue extends ProtoableNode {

    public ExDataValue() {
        this(null, null, "exData");
    }

    public ExDataValue(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** The content as text: the text of all descendants, in order. */
    public String getValue(boolean asXML, boolean pretty, boolean withNamespaces) {
        StringBuilder sb = new StringBuilder();
        collect(this, sb);
        return sb.toString();
    }

    private static void collect(com.adobe.xfa.Node n, StringBuilder sb) {
        for (com.adobe.xfa.Node c = n.getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            if (c instanceof com.adobe.xfa.TextNode)
                sb.append(((com.adobe.xfa.TextNode) c).getValue());
            else
                collect(c, sb);
        }
    }

    /** Adds the texts of the children, one per child. */
    public void getValues(java.util.List<String> values) {
        for (com.adobe.xfa.Node c = getFirstXMLChild(); c != null; c = c.getNextXMLSibling()) {
            StringBuilder sb = new StringBuilder();
            if (c instanceof com.adobe.xfa.TextNode)
                sb.append(((com.adobe.xfa.TextNode) c).getValue());
            else
                collect(c, sb);
            values.add(sb.toString());
        }
    }

    /** Replaces the content by one text child per value. */
    public void setValue(java.util.List<String> values) {
        while (getFirstXMLChild() != null)
            removeChild(getFirstXMLChild());
        for (String v : values)
            new com.adobe.xfa.TextNode(this, getLastXMLChild(), v);
    }
}
