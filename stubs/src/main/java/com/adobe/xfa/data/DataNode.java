// Stand-in for com.adobe.xfa.data.DataNode (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.data;

import com.adobe.xfa.Element;

public class DataNode extends Element {

    public DataNode() {
        this(null, null, "dataValue");
    }

    public DataNode(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    /** Data is written with the names it was read with. */
    @Override
    protected String xmlTagName() {
        return getName().length() > 0 ? getName() : getClassName();
    }

    /** The text of the data value. */
    public String getValue() {
        com.adobe.xfa.TextNode t = getText(true, false, false);
        return t != null ? t.getValue() : "";
    }

    /** The contentType attribute, "" when there is none. */
    public String getContentType() {
        com.adobe.xfa.Attribute a = getAttribute(com.adobe.xfa.XFA.CONTENTTYPETAG);
        return a != null ? a.toString() : "";
    }
}
