package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

/**
 * A CCMECryptoContext is a handle to a Crypto Context in the CCME Library Context.
 */
public class CCMECryptoContext extends CCMEHandle {
    private final CCMELibraryContext libraryContext;

    public CCMECryptoContext(CCMELibraryContext libraryContext) {
        this.libraryContext = libraryContext;
        // Creating and freeing a context both hold the library context lock, so these native calls
        // on one library context never overlap.
        synchronized(libraryContext) {
            createCryptoContext(libraryContext);
        }
    }

    public CCMELibraryContext getLibraryContext() {
        return libraryContext;
    }

    /**
     * Frees the native crypto context while synchronized on the library context.
     */
    public synchronized void close() {
        // Once the handle is zero, further close calls, including from finalize, do nothing.
        if (!isHandleNull()) {
            synchronized (libraryContext) {
                freeCryptoContext();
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

    private native void createCryptoContext(CCMELibraryContext libraryContext);

    private native void freeCryptoContext();

}
