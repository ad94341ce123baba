// Stand-in for com.adobe.xfa.Attribute (the XFA forms engine of Adobe, not served by any registry):
// a named attribute value of an XFA element.
package com.adobe.xfa;

public abstract class Attribute {
    private final String localName;

    protected Attribute(String localName) {
        this.localName = localName != null ? localName : "";
    }

    public String getLocalName() {
        return localName;
    }

    public String getName() {
        return localName;
    }

    public String getNS() {
        return "";
    }

    /** The value as text. */
    public String getAttrValue() {
        return toString();
    }

    public boolean isEmpty() {
        return toString().length() == 0;
    }
}
