/*
 * Iterates certificates through a native search handle created from the crypto module's library
 * context. Subclasses supply empty certificate objects through getNewImpl. hasNext has the native
 * getNext fill one of them and keeps it as a lookahead until next hands it out. Clearing sensitive
 * data frees the search handle and any pending lookahead.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.mes;

import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEHandle;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMELibraryContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.CertIterator;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.PKCS11Certificate;

import java.util.NoSuchElementException;

public abstract class MESCertSearch extends CCMEHandle implements CertIterator {
    protected final CryptoModuleImpl cryptoModule;
    private MESCertificate nextCert = null;

    protected MESCertSearch(CryptoModuleImpl cryptoModule) {
        this.cryptoModule = cryptoModule;
        createCertSearch(cryptoModule.getLibraryContext());
    }

    public CryptoModuleImpl getCryptoModule() {
        return cryptoModule;
    }

    @Override
    public synchronized void clearSensitiveData() {
        freeObject();
        if (nextCert != null) {
            nextCert.clearSensitiveData();
        }
    }

    public synchronized boolean isSensitiveDataCleared() {
        return isHandleNull();
    }

    protected abstract MESCertificate getNewImpl();

    @Override
    public synchronized boolean hasNext() {
        // A new certificate is fetched only when none is pending, so repeated hasNext calls
        // consume nothing. An empty-handle result also stays pending, so after the search is
        // exhausted hasNext keeps returning false without calling native code again.
        if (nextCert == null) {
            nextCert = getNewImpl();
            getNext(nextCert);
        }
        return !nextCert.isHandleNull();
    }

    @Override
    public synchronized PKCS11Certificate next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        MESCertificate cert = nextCert;
        // Clearing the field makes the next hasNext fetch a fresh certificate, and the caller now
        // owns the one returned.
        nextCert = null;
        return cert;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    void freeObject() {
        if (!isHandleNull()) {
            freeObjectNative();
        }
    }

    @Override
    protected void finalize()
        throws Throwable {
        try {
            freeObject();
        } finally {
            super.finalize();
        }
    }

    private native void createCertSearch(CCMELibraryContext cryptoModule);

    private native void getNext(MESCertificate nextCert);

    private native void freeObjectNative();
}
