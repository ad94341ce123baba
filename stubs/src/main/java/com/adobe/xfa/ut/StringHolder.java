// Stand-in for com.adobe.xfa.ut.StringHolder (the XFA forms engine of Adobe, not served by any registry):
// a mutable holder for one String value, used for out-parameters.
package com.adobe.xfa.ut;

public class StringHolder {
    public String value;

    public StringHolder() {
    }

    public StringHolder(String value) {
        this.value = value;
    }
}
