// Stand-in for com.adobe.xfa.content.TextValue (the XFA forms engine of Adobe, not served by any registry):
// a plain form with the members the toolkit calls.
package com.adobe.xfa.content;

import com.adobe.xfa.ProtoableNode;

public class TextValue extends ProtoableNode {

    public TextValue() {
        this(null, null, "text");
    }

    public TextValue(com.adobe.xfa.Element parent, com.adobe.xfa.Node prevSibling, String className) {
        super(parent, prevSibling, className);
    }
    public String getValue() {
        com.adobe.xfa.TextNode t = getText(true, false, false);
        return t != null ? t.getValue() : "";
    }
    public void setValue(String value) {
        getText(false, false, true).setValue(value, true, true);
    }
}
