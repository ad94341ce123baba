// Stand-in for com.adobe.xfa.EnumValue (the XFA forms engine of Adobe, not served by any registry):
// an attribute holding one value of an enumerated type.
package com.adobe.xfa;

public class EnumValue extends Attribute {
    private final int value;

    public EnumValue(String name, int value) {
        super(name);
        this.value = value;
    }

    /** The attribute for the given tag holding the given enum value. */
    public static EnumValue getEnum(int tag, EnumAttr value) {
        return new EnumValue(XFA.getString(tag), value.getInt());
    }

    public int getInt() {
        return value;
    }

    @Override
    public String toString() {
        return EnumAttr.getString(value);
    }
}
