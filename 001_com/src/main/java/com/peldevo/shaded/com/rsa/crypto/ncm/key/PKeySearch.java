/*
 * Iterates over the stored private keys that match a key ID, a label, or both. The constructor
 * builds a template key with those values and starts a native search from it. hasNext fetches one
 * result at a time into nextKey, and takeNext hands that key over and clears the slot. A result
 * key with a null native handle marks the end of the search. The native search is freed by
 * release, by clearSensitiveData or by finalization.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEHandle;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;

import java.util.NoSuchElementException;

public class PKeySearch extends CCMEHandle implements KeyIterator {

    private final CryptoModuleImpl cryptoModule;

    /**
     * Template key holding only the ID and label to match; it is passed to createPKeySearch.
     */
    private CCMEAsymmetricKey searchKey = null;

    /**
     * Result fetched in advance: null means nothing has been fetched yet, and a key with a null
     * handle means the search is exhausted.
     */
    private CCMEAsymmetricKey nextKey = null;

    // RSA, DSA, ...
    private String algorithm;

    /**
     * A null keyID or keyLabel leaves that criterion unset on the template key.
     */
    public PKeySearch(CryptoModuleImpl cryptoModule, String alg, byte[] keyID,
            String keyLabel) {
        this.cryptoModule = cryptoModule;
        this.algorithm = alg;
        this.searchKey = createKey(true);
        if (keyID != null) {
            searchKey.setKeyID(keyID);
        }
        if (keyLabel != null) {
            searchKey.setKeyLabel(keyLabel);
        }
        createPKeySearch(cryptoModule.getPKeyContext(), searchKey);
    }

    public CryptoModuleImpl getCryptoModule() {
        return cryptoModule;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Supports RSA, DSA and EC, matched ignoring case; any other name throws CryptoException. With
     * forSearch set, a template key is built; otherwise an empty key is built for getNext to fill.
     */
    private CCMEAsymmetricKey createKey(boolean forSearch) {
        if ("RSA".equalsIgnoreCase(algorithm)) {
            return new RSAPrivateKeyImpl(cryptoModule, forSearch);
        }
        if ("DSA".equalsIgnoreCase(algorithm)) {
            return forSearch ? new DSAPrivateKeyImpl(cryptoModule)
                    : new DSAPrivateKeyImpl(cryptoModule, (PQGParams) null);
        }
        if ("EC".equalsIgnoreCase(algorithm)) {
            return forSearch ? new ECPrivateKeyImpl(cryptoModule)
                    : new ECPrivateKeyImpl(cryptoModule, (ECParams) null);
        }

        throw new CryptoException("Unknown algorithm: " + algorithm);
    }

    /**
     * Frees the native search before clearing the template key and any pending result.
     */
    @Override
    public synchronized void clearSensitiveData() {
        release();
        searchKey.clearSensitiveData();
        if (nextKey != null)
            nextKey.clearSensitiveData();
    }

    /**
     * True when there is no native search handle, for example after release.
     */
    public synchronized boolean isEmpty() {
        return isHandleNull();
    }

    /**
     * Fetches only when no result is pending, so calling hasNext repeatedly does not skip keys.
     */
    @Override
    public synchronized boolean hasNext() {
        if (nextKey == null) {
            nextKey = createKey(false);
            getNext(nextKey);
        }

        return !nextKey.isHandleNull();
    }

    @Override
    public DeviceKey next() {
        return takeNext();
    }

    /**
     * Clearing nextKey before returning makes the next hasNext fetch a fresh result.
     */
    public synchronized DeviceKey takeNext() {
        if (hasNext()) {
            CCMEAsymmetricKey ret = nextKey;
            nextKey = null;
            return ret;
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Checks the handle first, so calling release twice, or again from finalize, frees nothing a
     * second time.
     */
    void release() {
        if (!isHandleNull()) {
            freeObjectNative();
        }
    }

    private native void createPKeySearch(CCMEPKeyContext ccmePKeyContext,
            CCMEAsymmetricKey key);

    private native void getNext(CCMEAsymmetricKey key);

    private native void freeObjectNative();

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

}
