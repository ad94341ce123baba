// Stand-in for com.adobe.xfa.EnumAttr (the XFA forms engine of Adobe, not served by any registry):
// one value of an enumerated XFA attribute type, known by its number and its text. The schema's
// table of values is not shipped: values are registered as they are met.
package com.adobe.xfa;

import java.util.HashMap;
import java.util.Map;

public class EnumAttr {
    private static final Map<Integer, EnumAttr> BY_VALUE = new HashMap<Integer, EnumAttr>();
    private static final Map<String, EnumAttr> BY_TYPE_AND_TEXT = new HashMap<String, EnumAttr>();

    private final int type;
    private final int value;
    private final String text;

    private EnumAttr(int type, int value, String text) {
        this.type = type;
        this.value = value;
        this.text = text;
    }

    /** The value of the given type with the given text; new values are numbered after the type. */
    public static synchronized EnumAttr getEnum(int type, String text) {
        String key = type + ":" + text;
        EnumAttr e = BY_TYPE_AND_TEXT.get(key);
        if (e == null) {
            int count = 0;
            for (EnumAttr x : BY_VALUE.values())
                if (x.type == type)
                    count++;
            e = new EnumAttr(type, (type << 16) | count, text);
            BY_TYPE_AND_TEXT.put(key, e);
            BY_VALUE.put(e.value, e);
        }
        return e;
    }

    /** The text of an enum value, or its number as text when it was never registered. */
    public static synchronized String getString(int value) {
        EnumAttr e = BY_VALUE.get(value);
        return e != null ? e.text : Integer.toString(value);
    }

    public int getInt() {
        return value;
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
