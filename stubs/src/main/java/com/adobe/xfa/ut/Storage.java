// Stand-in for com.adobe.xfa.ut.Storage (the XFA forms engine of Adobe, not served by any registry):
// a growable list with the stack helpers of the engine.
package com.adobe.xfa.ut;

import java.util.ArrayList;

public class Storage<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public T last() {
        return get(size() - 1);
    }

    public T removeLast() {
        return remove(size() - 1);
    }

    /** Cuts the list to newSize entries, or pads it with nulls. */
    public void setSize(int newSize) {
        while (size() > newSize)
            remove(size() - 1);
        while (size() < newSize)
            add(null);
    }
}
