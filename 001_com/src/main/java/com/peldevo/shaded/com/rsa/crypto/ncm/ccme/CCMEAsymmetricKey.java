/*
 * Base for asymmetric keys held as native handles. It ties each key to its CryptoModuleImpl and
 * records at construction whether the library context is PKCS #11. Key ID, label, device storage
 * and deletion are routed to native methods. Clearing sensitive data and finalization both release
 * the native object, after which isSensitiveDataCleared reports true. Cloning duplicates the
 * native key into the copy's fresh handle.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKey;

import java.nio.charset.Charset;

public abstract class CCMEAsymmetricKey extends CCMEHandle implements JCMCloneable, SensitiveData, DeviceKey {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Key type codes, with -1 for an unknown type.
     */
    public static final int R_PKEY_TYPE_DH = 1;
    public static final int R_PKEY_TYPE_ECC = 2;
    public static final int R_PKEY_TYPE_DSA = 3;
    public static final int R_PKEY_TYPE_RSA = 4;
    public static final int R_PKEY_TYPE_ECCPARAMS = 5;
    public static final int R_PKEY_TYPE_DSAPARAMS = 6;
    public static final int R_PKEY_TYPE_UNKNOWN = -1;

    protected final CryptoModuleImpl cryptoModule;
    protected final boolean isPKCS11Object;

    protected CCMEAsymmetricKey(CryptoModuleImpl cryptoModule) {
        this.cryptoModule = cryptoModule;
        // Captured once here; getManufacturerID instead checks the module's current library
        // context.
        this.isPKCS11Object = cryptoModule.getLibraryContext().isPKCS11Context();
    }

    public CryptoModuleImpl getCryptoModule() {
        return cryptoModule;
    }

    @Override
    public synchronized Object clone() {
        // CCMEHandle.clone gives the copy a zero handle, so without dupObject it would look
        // cleared; a key that is already cleared yields a cleared copy.
        CCMEAsymmetricKey closer = (CCMEAsymmetricKey) super.clone();
        if (!isHandleNull()) {
            dupObject(closer);
        }
        return closer;
    }

    @Override
    public synchronized void clearSensitiveData() {
        freeObject();
    }

    public synchronized boolean isSensitiveDataCleared() {
        return isHandleNull();
    }

    void freeObject() {
        // The guard makes repeated clears, and finalization after a clear, skip the native free.
        if (!isHandleNull()) freeObjectNative();
    }

    @Override
    public synchronized native byte[] getKeyID() throws CryptoException;

    @Override
    public synchronized native void setKeyID(byte[] keyID) throws CryptoException;

    @Override
    @SuppressWarnings("ReturnOfNull")
    public String getKeyLabel() throws CryptoException
    {
        final byte[] bb = getKeyLabelNative();
        // A null result and a lone zero byte both mean no label, so an empty native string comes
        // back as null.
        if (bb == null || (bb.length == 1 && bb[0] == 0)) return null;
        return new String(bb, UTF8_CHARSET);
    }

    private native synchronized byte[] getKeyLabelNative() throws CryptoException;

    @Override
    public void setKeyLabel(String label) throws CryptoException
    {
        // A null label throws NullPointerException here; the text is passed to native code as
        // UTF-8 bytes.
        final byte[] bytes = label.getBytes(UTF8_CHARSET);
        setKeyLabelNative(bytes);
    }

    private native synchronized void setKeyLabelNative(byte[] bytes) throws CryptoException;

    // implement DeviceKey interface

    @Override
    public byte[] getManufacturerID() throws CryptoException
    {
        // Only a PKCS #11 context has a manufacturer ID; the provider is then cast to
        // CCMEPKCS11Provider to read it.
        if (!cryptoModule.getLibraryContext().isPKCS11Context()) throw new CryptoException("Not a PKCS #11 key");
        CCMEPKCS11Provider pkcs11p = (CCMEPKCS11Provider) cryptoModule.getLibraryContext().getProvider();
        return pkcs11p.getManufacturerID();
    }

    @Override
    public synchronized native void deleteKeyFromDevice();

    protected synchronized native void store(boolean isPublic);


    @Override
    protected void finalize() throws Throwable {
        // The finally block runs the superclass finalizer even when the native free throws.
        try {
            freeObject();
        } finally {
            super.finalize();
        }
    }

    private native void freeObjectNative();

    protected native void dupObject(CCMEAsymmetricKey dup);
}
