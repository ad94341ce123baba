/*
 * Represents an RSA public key held in a native object. The key is created from modulus and
 * exponent bytes, or located on a PKCS #11 device by ID or label. Native methods do the
 * construction, and release stores the key through the superclass with false.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.PublicKeyIsValidNotSupportedException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 * A public RSA key that can also be used with a PKCS #11 device.
 * 
 * @see RSAPrivateKeyImpl
 * @see CryptoModuleImpl
 */
public class RSAPublicKeyImpl extends AbstractRSAKey implements DeviceRSAPublicKey {

    /**
     * Create an RSA public key from its parameters.
     * 
     * @param params
     *            The cryptographic module
     */
    public RSAPublicKeyImpl(CryptoModuleImpl params, byte[] n, byte[] e) {
        super(params);
        // Each public constructor hands its inputs straight to a native method, and none reports
        // an object-created event.
        createObject(params.getPKeyContext(), params.getConfigBytes(), n, e);
    }

    public RSAPublicKeyImpl(CryptoModuleImpl params, byte[] keyID) {
        super(params);
        findPKCS11KeyByID(params.getPKeyContext(), keyID);
    }

    public RSAPublicKeyImpl(CryptoModuleImpl params, String keyLabel) {
        super(params);
        findPKCS11KeyByLabel(params.getPKeyContext(), keyLabel);
    }

    /**
     * Reports creation to a registered listener but builds no native object, leaving that to the
     * caller.
     */
    protected RSAPublicKeyImpl(CryptoModuleImpl params) {
        super(params);

        if (CryptoEventListenerHolder.hasListener()) {
            CryptoEventListenerHolder.getListener().objectCreated(
                new CryptoObjectEvent("Native", "Public Key", "RSA"));
        }
    }

    public void release() {
        // false selects the public-key store, matching the private key's true.
        store(false);
    }

    public boolean isValid(SecureRandom random) {
        // Every call throws, whatever random source is passed.
        throw new PublicKeyIsValidNotSupportedException("This functionality is not supported by the native module.");
    }

    native private void createObject(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] n, byte[] e);

    native private void findPKCS11KeyByID(CCMEPKeyContext pKeyContext, byte[] id);

    native private void findPKCS11KeyByLabel(CCMEPKeyContext pKeyContext, String label);
}
