// Stand-in for com.adobe.xfa.Bool (the XFA forms engine of Adobe, not served by any registry):
// reads a boolean enum attribute ("1"/"true" are true).
package com.adobe.xfa;

public class Bool {
    public static boolean getValue(EnumValue value) {
        if (value == null)
            return false;
        String s = value.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s) || (value.getInt() & 0xFFFF) == 1;
    }
}
