// Stand-in for com.adobe.xfa.StringAttr (the XFA forms engine of Adobe, not served by any registry):
// an attribute holding text.
package com.adobe.xfa;

public class StringAttr extends Attribute {
    private final String value;

    public StringAttr(String name, String value) {
        super(name);
        this.value = value != null ? value : "";
    }

    @Override
    public String toString() {
        return value;
    }
}
