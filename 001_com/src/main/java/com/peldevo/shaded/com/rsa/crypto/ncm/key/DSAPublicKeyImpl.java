package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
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
 * Provides a DSA public key wrapper for the Crypto-J implementation for a
 * native JSAFE or RSA BSAFE for Java module.
 ******************************************************************************
 */
public class DSAPublicKeyImpl extends CCMEAsymmetricKey implements DeviceDSAPublicKey {

    /**
     * Null for keys found by ID or label, so getParams() returns null for them.
     */
    private PQGParams params;

    private BigNum y;

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        this key
     * @param params the domain parameters associated to this key
     */
    public DSAPublicKeyImpl(CryptoModuleImpl module, PQGParams params) {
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
    public DSAPublicKeyImpl(CryptoModuleImpl module, byte[] bytes, PQGParams params) {
        super(module);
        this.params = params;

        // Without params, y is kept only in Java and no native key is created.
        if (this.params == null) {
            y = new OctetBigNum(bytes);
        } else {
            // Converted outside the try, so a failed conversion leaves nothing to destroy. The
            // copy is destroyed even if createObject throws.
            DSAParams dsaParams = ParamsConverter.toDSAParamsFromPQG(module, params);
            try {
				createObject(module.getPKeyContext(),
						module.getConfigBytes(), bytes, dsaParams);
                // The event fires only after the native key has been created.
                if (CryptoEventListenerHolder.hasListener()) {
                    CryptoEventListenerHolder.getListener().objectCreated(
                            new CryptoObjectEvent("Native", "Public Key", getAlg()));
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
    public DSAPublicKeyImpl(final CryptoModuleImpl cryptoModule, final byte[] keyID) {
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
    public DSAPublicKeyImpl(final CryptoModuleImpl cryptoModule, final String label) {
        super(cryptoModule);

        findPKCS11KeyByLabel(cryptoModule.getPKeyContext(), label);
    }

    @Override
    public boolean isValid(SecureRandom random) {
        // Always throws; public key validation is not offered by this class.
        throw new PublicKeyIsValidNotSupportedException(
            "This functionality is not supported by the native module.");
    }

    @Override
    public String getAlg() {
        return "DSA";
    }

    /**
     * Returns the value y.
     */
    @Override
    public synchronized BigNum getY() {
        if (y == null) {
            // With no handle, the empty result is not stored, so a later call can still read y.
            if (isHandleNull()) {
                return new OctetBigNum();
            }

            byte[] bytes = getYNative();

            // A null native result leaves y null; null is returned and the next call asks again.
            if (bytes != null) {
                y = new OctetBigNum(bytes);
            }
        }

        return y;
    }

    @Override
    public PQGParams getParams() {
        return params;
    }

    private native void createObject(CCMEPKeyContext pKeyContext, byte[] base, byte[] bytes,
            PQGParams params);
    
    private native void findPKCS11KeyByID(CCMEPKeyContext pKeyContext, byte[] keyID);

    private native void findPKCS11KeyByLabel(CCMEPKeyContext pKeyContext, String label);

    private native byte[] getYNative();

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        // y is only ever assigned an OctetBigNum in this class, so the cast holds.
        if (y != null) {
            ((OctetBigNum) y).clearSensitiveData();
        }
    }

    @Override
    public void release() {
        store(false);
    }
}
