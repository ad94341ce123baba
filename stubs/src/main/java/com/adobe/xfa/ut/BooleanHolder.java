// Stand-in for com.adobe.xfa.ut.BooleanHolder (the XFA forms engine of Adobe, not served by any registry):
// a mutable holder for one boolean value, used for out-parameters.
package com.adobe.xfa.ut;

public class BooleanHolder {
    public boolean value;

    public BooleanHolder() {
    }

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
