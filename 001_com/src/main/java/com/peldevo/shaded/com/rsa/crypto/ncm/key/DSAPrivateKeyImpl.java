package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 ******************************************************************************
 * Provides a DSA private key wrapper for the Crypto-J implementation for a
 * native JSAFE or RSA BSAFE for Java module.
 ******************************************************************************
 */
public class DSAPrivateKeyImpl extends CCMEAsymmetricKey implements DeviceDSAPrivateKey {

    /**
     * Null for keys found by ID or label and for template keys, so getParams() returns null for
     * them.
     */
    private PQGParams params;

    private BigNum x;

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        this key
     * @param params the domain parameters associated to this key
     */
    public DSAPrivateKeyImpl(CryptoModuleImpl module, PQGParams params) {
        super(module);
        this.params = params;
    }

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        this key
     * @param bytes the value x as bytes
     * @param params the domain parameters associated to this key
     */
    public DSAPrivateKeyImpl(CryptoModuleImpl module, byte[] bytes, PQGParams params) {
        super(module);
        this.params = params;

        // Without params, x is kept only in Java and no native key is created.
        if (this.params == null) {
            x = new OctetBigNum(bytes);
        } else {
            // Converted outside the try, so a failed conversion leaves nothing to destroy. The
            // converted copy only builds the native key and is destroyed even if createObject
            // throws.
            DSAParams dsaParams = ParamsConverter.toDSAParamsFromPQG(module, params);
            try {
            	createObject(module.getPKeyContext(), module.getConfigBytes(), bytes, dsaParams);

                // The event fires only after the native key has been created.
                if (CryptoEventListenerHolder.hasListener()) {
                    CryptoEventListenerHolder.getListener().objectCreated(
                            new CryptoObjectEvent("Native", "Private Key", getAlg()));
                }
            } finally {
                ((CCMEParameters) dsaParams).destroy();
            }
        }
    }

    /**
     * Constructor.  Uses the specified ID to find the associated key.
     * 
     * @param cryptoModule the cryptographic module used to perform operations
     *            for this key
     * @param keyID the ID to use for the key to search
     */
    public DSAPrivateKeyImpl(final CryptoModuleImpl cryptoModule, final byte[] keyID) {
        super(cryptoModule);

        // Looks up an existing PKCS#11 key by ID; no domain params are attached to it.
        findPKCS11KeyByID(cryptoModule.getPKeyContext(), keyID);

    }

    //@formatter:off
    /**
     * Constructor.  Uses the specified label to find the associated key.
     * 
     * @param cryptoModule the cryptographic module used to perform operations
     *            for this key
     * @param label the label to use for the key to search
     */
    //@formatter:on
    public DSAPrivateKeyImpl(final CryptoModuleImpl cryptoModule, final String label) {
        super(cryptoModule);

        findPKCS11KeyByLabel(cryptoModule.getPKeyContext(), label);
    }

    //@formatter:off
    /**
     * Protected constructor.  Creates an empty key with only a template.
     * 
     * @param cryptoModule the cryptographic module used to perform operations
     *            for this key
     */
    //@formatter:on
    protected DSAPrivateKeyImpl(final CryptoModuleImpl cryptoModule) {
        super(cryptoModule);

        // Only a template is created, with no key value and no domain params.
        createTemplate(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes());
    }

    @Override
    public String getAlg() {
        return "DSA";
    }

    /**
     * Returns the value x.
     */
    @Override
    public synchronized BigNum getX() {
        if (x == null) {
            // With no handle, the empty result is not stored, so a later call can still read x.
            if (isHandleNull()) {
                return new OctetBigNum();
            }

            byte[] bytes = getXNative();

            // A null native result leaves x null; null is returned and the next call asks again.
            if (bytes != null) {
                x = new OctetBigNum(bytes);
            }
        }

        return x;
    }

    @Override
    public PQGParams getParams() {
        return params;
    }

    private native void createObject(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] x,
            DSAParams p);

    private native void createTemplate(CCMEPKeyContext pKeyContext, byte[] configBytes);

    private native void findPKCS11KeyByID(CCMEPKeyContext pKeyContext, byte[] keyID);

    private native void findPKCS11KeyByLabel(CCMEPKeyContext pKeyContext, String label);
    
    private native byte[] getXNative();

    @Override
    public void clearSensitiveData() {
        // The superclass clears its own state first. x is only ever assigned an OctetBigNum in
        // this class, so the cast holds.
        super.clearSensitiveData();
        if (x != null) {
            ((OctetBigNum) x).clearSensitiveData();
        }
    }

    @Override
    public void release() {
        // Passes true, where the public key classes pass false.
        store(true);
    }
}
