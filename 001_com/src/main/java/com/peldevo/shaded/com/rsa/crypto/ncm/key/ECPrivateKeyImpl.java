package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 * An EC private key backed by the native module.
 */
public class ECPrivateKeyImpl extends AbstractECKey implements DeviceECPrivateKey {

    /**
     * Null for keys found by PKCS11 ID or label and for templates; getD fills it from the native
     * key on first use.
     */
    private OctetBigNum privateValue;

    /**
     * Creates a private key with the specified value and parameters.
     * 
     * @param module The CryptoModule to use
     * @param value The private key value.
     * @param params The EC parameters.
     */
    public ECPrivateKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, byte[] value, ECParams params) {
        super(module, params);

        this.privateValue = new OctetBigNum(value);
        // nativeParams is destroyed in the finally block whether or not native creation throws.
        ECParams nativeParams = ParamsConverter.toECParams(module, params);

        try {
            this.createObject(module.getPKeyContext(), module.getConfigBytes(), this.privateValue.toOctetString(), nativeParams);
            // The creation event is reported only after the native object was created without an
            // exception.
            if (CryptoEventListenerHolder.hasListener()) {
                CryptoEventListenerHolder.getListener().objectCreated(new CryptoObjectEvent("Native", "Private Key", "EC"));
            }
        } finally {
            ((CCMEParameters) nativeParams).destroy();
        }
    }

    /**
     * Finds a private key by its PKCS11 ID.
     * 
     * @param module The CryptoModule to use
     * @param id The PKCS11 ID.
     */
    public ECPrivateKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, byte[] id) {
        super(module, null);
        this.findPKCS11KeyByID(module.getPKeyContext(), id);
    }

    /**
     * Finds a private key by its PKCS11 label.
     * 
     * @param module The CryptoModule to use
     * @param label The PKCS11 label.
     */
    public ECPrivateKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, String label) {
        super(module, null);
        this.findPKCS11KeyByLabel(module.getPKeyContext(), label);
    }

    /**
     * Creates a empty private key.
     * 
     * @param module The CryptoModule to use
     * @param params The EC parameters.
     */
    protected ECPrivateKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, ECParams params) {
        super(module, params);
    }

    /**
     * Creates a private key template.
     * 
     * @param module The CryptoModule to use
     */
    protected ECPrivateKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module) {
        super(module, null);
        this.createTemplate(module.getPKeyContext(), module.getConfigBytes());
    }

    /**
     * Retrieves the private value of this key.
     * 
     * @return The private key value.
     */
    @Override
    public synchronized BigNum getD() {
        // Once sensitive data is cleared, a single zero-byte value is returned and the native key
        // is never asked.
        if(isSensitiveDataCleared())
        {
            return new OctetBigNum(new byte[1]);
        }
        if (this.privateValue == null) {
            byte[] dValue = getDNative();

            // Having no native value is an error here, not a null result.
            if (dValue == null) {
                throw new IllegalStateException("The EC private key value is not set.");
            }
            this.privateValue = new OctetBigNum(dValue);
        }

        return this.privateValue;
    }

    /* Natives */
    private native void findPKCS11KeyByID(CCMEPKeyContext context, byte[] id);

    private native void findPKCS11KeyByLabel(CCMEPKeyContext context, String label);

    /**
     * Clone this object.
     * 
     * @return The clone object.
     */
    @Override
    public Object clone() {
        ECPrivateKeyImpl newKey = (ECPrivateKeyImpl) super.clone();

        if (this.privateValue != null) {
            // The copy gets a cloned value rather than the same reference.
            newKey.privateValue = (OctetBigNum) this.privateValue.clone();
        }

        return newKey;
    }

    @Override
    public void clearSensitiveData(){
        super.clearSensitiveData();
        // The value is cleared in place and the reference is kept. getD checks the cleared flag
        // first, so it never returns the cleared value.
        if(privateValue != null)
        {
            privateValue.clearSensitiveData();
        }
    }

    private native void createObject(CCMEPKeyContext context, byte[] config, byte[] value, ECParams params);

    private native void createTemplate(CCMEPKeyContext context, byte[] config);

    private native byte[] getDNative();

    /**
     * Stores the key as private; the public key passes false.
     */
    @Override
    public void release() {
        this.store(true);
    }
}
