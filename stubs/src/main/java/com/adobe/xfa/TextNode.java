// Stand-in for com.adobe.xfa.TextNode (the XFA forms engine of Adobe, not served by any registry):
// a text child of an XFA element.
package com.adobe.xfa;

public class TextNode extends Node {
    private String value;

    public TextNode(Element parent, Node prevSibling, String value) {
        super(parent, prevSibling);
        this.value = value != null ? value : "";
    }

    @Override
    public String getClassName() {
        return "#text";
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return value;
    }

    public void setValue(String value, boolean notify, boolean setDirty) {
        this.value = value != null ? value : "";
        setDirty();
        if (notify)
            notifyPeers(VALUE_CHANGED, "value", this.value);
    }

    @Override
    public String toString() {
        return value;
    }
}
