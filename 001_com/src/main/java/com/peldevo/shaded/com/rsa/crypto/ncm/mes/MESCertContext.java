/*
 * Wraps a native certificate context bound to one library context. The constructor creates it
 * while holding the library context's lock. Close, whether called directly or from finalization,
 * releases it under that same lock, and only while the handle is non-null.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.mes;

import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEHandle;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMELibraryContext;

public class MESCertContext extends CCMEHandle {
    private final CCMELibraryContext libraryContext;

    public MESCertContext(CCMELibraryContext libCtx) {
        this.libraryContext = libCtx;
        synchronized (libCtx) {
            createCertContext(libCtx);
        }
    }

    public CCMELibraryContext getLibraryContext() {
        return libraryContext;
    }

    public synchronized void close() {
        if (!isHandleNull()) {
            // The lock order is this object first, then the library context, so other code that
            // takes both locks must keep that order to avoid deadlock.
            synchronized (libraryContext) {
                freeCertContext();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    private native void createCertContext(CCMELibraryContext libCtx);

    private native void freeCertContext();
}
