// Stand-in for com.adobe.xfa.ut.CharacterHolder (the XFA forms engine of Adobe, not served by any registry):
// a mutable holder for one char[] value, used for out-parameters.
package com.adobe.xfa.ut;

public class CharacterHolder {
    public char[] value;

    public CharacterHolder() {
    }

    public CharacterHolder(char[] value) {
        this.value = value;
    }
}
