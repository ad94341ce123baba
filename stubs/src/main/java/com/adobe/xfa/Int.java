// Stand-in for com.adobe.xfa.Int (the XFA forms engine of Adobe, not served by any registry):
// an attribute holding an integer.
package com.adobe.xfa;

public class Int extends Attribute {
    private final int value;

    public Int(String name, int value) {
        super(name);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
