package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/** A handle to a CCME resource */
public abstract class CCMEHandle implements JCMCloneable {
    /**
     * Zero means no native object is held.
     */
    private long handle;

    protected CCMEHandle() { /* disallow direct instantiation */ }

    public boolean isHandleNull() { return handle == 0L; }

    @Override
    public Object clone() {
        try {
            // Every copy starts with no handle. Subclasses that duplicate native state do so
            // afterwards, and dupObject asserts the copy's handle is zero.
            CCMEHandle h = (CCMEHandle) super.clone();
            h.handle = 0L; // the copy does not share the native handle
            return h;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
