// Stand-in for com.adobe.xfa.ut.IntegerHolder (the XFA forms engine of Adobe, not served by any registry):
// a mutable holder for one int value, used for out-parameters.
package com.adobe.xfa.ut;

public class IntegerHolder {
    public int value;

    public IntegerHolder() {
    }

    public IntegerHolder(int value) {
        this.value = value;
    }
}
