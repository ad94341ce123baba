package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPoint;
import com.peldevo.shaded.com.rsa.crypto.PublicKeyIsValidNotSupportedException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 * An EC public key backed by the native module.
 */
public class ECPublicKeyImpl extends AbstractECKey implements DeviceECPublicKey {

    private ECPointImpl publicPoint;

    /**
     * Creates a public key with the specified public value and parameters.
     * 
     * @param module The CryptoModule to use
     * @param xCoordinate The x-coordinate of the public point.
     * @param yCoordinate The y-coordinate of the public point.
     * @param params The EC parameters.
     */
    public ECPublicKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, byte[] xCoordinate, byte[] yCoordinate, ECParams params) {
        super(module, params);

        // params must not be null; its field size is used to encode the point.
        this.publicPoint = new ECPointImpl(xCoordinate, yCoordinate, params.getFieldSize());

        // nativeParams is destroyed in the finally block whether or not native creation throws.
        ECParams nativeParams = ParamsConverter.toECParams(module, params);

        try {
            this.createObject(module.getPKeyContext(), module.getConfigBytes(), this.publicPoint.getEncoded(), nativeParams);
            if (CryptoEventListenerHolder.hasListener()) {
                CryptoEventListenerHolder.getListener().objectCreated(new CryptoObjectEvent("Native", "Public Key", "EC"));
            }
        } finally {
            ((CCMEParameters) nativeParams).destroy();
        }
    }

    /**
     * Creates a empty public key.
     * 
     * @param module The CryptoModule to use
     * @param params The EC parameters.
     */
    protected ECPublicKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, ECParams params) {
        super(module, params);
    }

    /**
     * Finds a public key by its PKCS11 ID.
     * 
     * @param module The CryptoModule to use
     * @param id The PKCS11 ID.
     */
    public ECPublicKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, byte[] id) {
        super(module, null);
        this.findPKCS11KeyByID(module.getPKeyContext(), id);
    }

    /**
     * Finds a public key by its PKCS11 label.
     * 
     * @param module The CryptoModule to use
     * @param label The PKCS11 label.
     */
    public ECPublicKeyImpl(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl module, String label) {
        super(module, null);
        this.findPKCS11KeyByLabel(module.getPKeyContext(), label);
    }

    /**
     * Public key validation is not supported.
     */
    @Override
    public boolean isValid(SecureRandom random) {
        // Always throws; the native module offers no public key validation.
        throw new PublicKeyIsValidNotSupportedException("This functionality is not supported by the native module.");
    }

    @Override
    public synchronized ECPoint getPublicPoint() {
        // Once sensitive data is cleared, a placeholder point made from one zero byte is returned.
        if(isSensitiveDataCleared())
        {
            return new ECPointImpl(new byte[1]);
        }
        if (this.publicPoint == null) {
            byte[] publicValue = getPublicPointNative();

            if (publicValue == null) {
                // Having no native point is an error here, not a null result.
                throw new IllegalStateException("The EC public key point is not set.");
            }
            this.publicPoint = new ECPointImpl(publicValue);
        }

        return this.publicPoint;
    }

    @Override
    public Object clone() {
        ECPublicKeyImpl newKey = (ECPublicKeyImpl) super.clone();

        if (this.publicPoint != null) {
            // The copy gets a cloned point rather than the same reference.
            newKey.publicPoint = (ECPointImpl) this.publicPoint.clone();
        }

        return newKey;
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        if (publicPoint != null) {
            publicPoint.clearSensitiveData();
            // The reference is dropped after clearing. getPublicPoint returns the placeholder
            // before it would fetch the point again.
            publicPoint = null;
        }
    }

    /* Natives */
    private native void findPKCS11KeyByID(CCMEPKeyContext context, byte[] id);

    private native void findPKCS11KeyByLabel(CCMEPKeyContext context, String label);

    private native void createObject(CCMEPKeyContext context, byte[] config, byte[] publicPoint, ECParams params);

    private native byte[] getPublicPointNative();

    @Override
    public void release() {
        // Stores the key as public; the private key passes true.
        this.store(false);
    }

}
