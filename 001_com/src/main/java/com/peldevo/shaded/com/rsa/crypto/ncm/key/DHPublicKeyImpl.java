/*
 * Wraps a Diffie-Hellman public value y for the native module. If no domain parameters are given,
 * y is held only in Java. Otherwise the parameters are converted to a temporary DH form, a native
 * key object is built from y and them, and any registered listener is told a native public key was
 * created. getY reads y back from the native object on first use and caches it, and release hands
 * the key to the superclass store with false.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PublicKeyIsValidNotSupportedException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 ******************************************************************************
 * Provides a Diffie-Hellman public key wrapper for the Crypto-J implementation
 * for a native JSAFE or RSA BSAFE for Java module.
 ******************************************************************************
 */
public class DHPublicKeyImpl extends CCMEAsymmetricKey implements DHPublicKey {

    /**
     * May be null. A null value selects the Java-only path in the constructor and is returned
     * unchanged by getParams.
     */
    final private PQGParams params;

    /**
     * Set eagerly in the constructor when params is null; otherwise filled lazily by getY from the
     * native object.
     */
    private BigNum y;

    /**
     * Creates no native object and leaves y unset, so getY can only return what the handle state
     * allows.
     */
    protected DHPublicKeyImpl(CryptoModuleImpl module, PQGParams params) {
        super(module);
        this.params = params;
    }

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        this key
     * @param bytes the value y as bytes
     * @param params the domain parameters associated to this key
     */
    public DHPublicKeyImpl(CryptoModuleImpl module, byte[] bytes, PQGParams params) {
        super(module);
        this.params = params;

        if (this.params == null) {
            y = new OctetBigNum(bytes);
        } else {
            // Starts as null so the finally block can tell whether conversion produced an object
            // that needs destroying.
            DHParams dhParams = null;
            try {
                // DHParams are converted directly, while any other PQGParams is rebuilt into DH
                // form from its P, Q and G; both give a temporary object that this constructor
                // owns.
                if (params instanceof DHParams) {
                    dhParams = ParamsConverter.toDHParams(module, (DHParams) params);
                } else {
                    dhParams = ParamsConverter.toDHParamsFromPQG(module, params);
                }
                // The listener event follows createObject, so it fires only after the native
                // object was built without an exception.
                createObject(module.getPKeyContext(), module.getConfigBytes(), bytes, dhParams);
                if (CryptoEventListenerHolder.hasListener()) {
                    CryptoEventListenerHolder.getListener().objectCreated(
                            new CryptoObjectEvent("Native", "Public Key", getAlg()));
                }
            } finally {
                // Destroys the temporary converted parameters whether or not createObject throws;
                // the null check covers a converter that failed before assigning.
                if (dhParams != null) {
                    ((CCMEParameters) dhParams).destroy();
                }
            }
        }
    }

    @Override
    public boolean isValid(SecureRandom random) {
        // Always throws; public key validation is not offered for these native keys.
        throw new PublicKeyIsValidNotSupportedException(
            "This functionality is not supported by the native module.");
    }

    @Override
    public String getAlg() {
        return "DH";
    }

    /**
     * Returns the value y.
     */
    @Override
    public synchronized BigNum getY() {
        // Synchronized so concurrent callers read the native value once. With no native handle a
        // fresh empty OctetBigNum is returned and not cached, so a later call can still read a
        // real value.
        if (y == null) {
            if (isHandleNull()) {
                return new OctetBigNum();
            }
            byte[] bytes = getYNative();
            y = new OctetBigNum(bytes);
        }

        return y;
    }

    /**
     * Returns the PQG params.
     */
    @Override
    public PQGParams getParams() {
        return params;
    }

    private native byte[] getYNative();

    private native void createObject(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] y,
            PQGParams params);

    @Override
    public void release() {
        // Passes false to store, whereas DSAPrivateKeyImpl passes true.
        store(false);
    }
}
