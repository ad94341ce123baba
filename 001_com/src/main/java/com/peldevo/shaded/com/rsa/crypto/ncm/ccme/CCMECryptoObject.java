/*
 * Base for native crypto objects held by a handle. Construction records PKCS #11 status.
 * clearSensitiveData and finalize free the native object. clone duplicates the object into the
 * copy's zeroed handle.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;

public abstract class CCMECryptoObject extends CCMEHandle implements SensitiveData {
    protected final CryptoModuleImpl cryptoModule;
    private final boolean isPKCS11Object;

    protected CCMECryptoObject(final CryptoModuleImpl cryptoModule) {
        this.cryptoModule = cryptoModule;
        this.isPKCS11Object = cryptoModule.getLibraryContext().isPKCS11Context();
    }

    public CryptoModule getCryptoModule() {
        return cryptoModule;
    }

    @Override
    public void clearSensitiveData() {
        freeObject();
    }

    public boolean isSensitiveDataCleared() {
        return isHandleNull();
    }

    public boolean isPKCS11Object() {
        return isPKCS11Object;
    }

    @Override
    public Object clone() {
        final CCMECryptoObject copy = (CCMECryptoObject) super.clone();
        // The copy arrives from CCMEHandle.clone with handle 0, which the assert in dupObject
        // relies on; a cleared original gives a cleared copy.
        dupObject(copy);
        return copy;
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            freeObject();
        } finally {
            super.finalize();
        }
    }

    protected final void freeObject() {
        if (!isHandleNull()) freeObjectNative();
    }

    protected void dupObject(final CCMECryptoObject dup) {
        // Requires an empty target handle, checked only when assertions are enabled.
        assert dup.isHandleNull() : "dup.isHandleNull()";
        if (!isHandleNull()) dupObjectNative(dup);
    }

    // returns null if not available
    @SuppressWarnings("ReturnOfNull")
    protected String getImplementationName() {
        // Null covers both a freed handle and a CCMEException from native code, so callers must
        // treat it as unknown.
        String name = null;
        if (!isHandleNull()) {
            try {
                name = getImplementationNameNative();
            } catch (CCMEException ex) {
                // ignore
            }
        }
        return name;
    }

    private native String getImplementationNameNative();

    private native void freeObjectNative();

    private native void dupObjectNative(final CCMECryptoObject dup);

}
