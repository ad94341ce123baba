// Stand-in for com.adobe.xfa.ut.ObjectHolder (the XFA forms engine of Adobe, not served by any registry):
// a mutable holder for one T value, used for out-parameters.
package com.adobe.xfa.ut;

public class ObjectHolder<T> {
    public T value;

    public ObjectHolder() {
    }

    public ObjectHolder(T value) {
        this.value = value;
    }
}
