/*
 * Base class for certificates backed by a native handle under a crypto module. Operations on the
 * handle, such as the ID, label, encoding, store and delete, run natively and are synchronized on
 * the instance. clone, clearSensitiveData and finalize manage the handle's lifetime, and they free
 * it only while it is non-null. Labels cross the native boundary as UTF-8 bytes.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.mes;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEHandle;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKCS11Provider;
import com.peldevo.shaded.com.rsa.crypto.ncm.cert.PKCS11Certificate;

import java.nio.charset.Charset;

public abstract class MESCertificate extends CCMEHandle
    implements JCMCloneable, SensitiveData, PKCS11Certificate {
    protected final CryptoModuleImpl cryptoModule;
    protected final boolean isPKCS11Object;

    protected MESCertificate(CryptoModuleImpl cryptoModule) {
        this.cryptoModule = cryptoModule;
        // This is captured once at construction; getManufacturerID checks the library context
        // again instead of reading this field.
        isPKCS11Object = cryptoModule.getLibraryContext().isPKCS11Context();
    }

    public CryptoModuleImpl getCryptoModule() {
        return cryptoModule;
    }

    @Override
    public synchronized Object clone() {
        MESCertificate cloned = (MESCertificate)super.clone();
        // A source without a handle gives a clone without a handle. Otherwise the native dupObject
        // is called with the clone, so the clone is not left holding only what super.clone copied.
        if (!isHandleNull()) {
            dupObject(cloned);
        }
        return cloned;
    }

    @Override
    public synchronized void clearSensitiveData() {
        freeObject();
    }

    public synchronized boolean isSensitiveDataCleared() {
        return isHandleNull();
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

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    protected static byte[] getBytes(String s) {
        return s.getBytes(UTF8_CHARSET);
    }

    @Override
    public native synchronized byte[] getCertID()
        throws CryptoException;

    @Override
    public native synchronized void setCertID(byte[] id)
        throws CryptoException;

    @Override
    public String getCertLabel()
        throws CryptoException {
        byte[] labelData = getCertLabelNative();
        // A null array and the single byte {0} both mean no label and yield null. Any other bytes
        // are decoded as UTF-8, so {0x41} gives "A".
        if (labelData == null || (labelData.length == 1 && labelData[0] == 0)) {
            return null;
        }

        return new String(labelData, UTF8_CHARSET);
    }

    private native synchronized byte[] getCertLabelNative()
        throws CryptoException;

    @Override
    public void setCertLabel(String label)
        throws CryptoException {
        // A null label throws NullPointerException from String.getBytes before any native code
        // runs.
        setCertLabelNative(getBytes(label));
    }

    private native synchronized void setCertLabelNative(byte[] label)
        throws CryptoException;

    @Override
    public byte[] getManufacturerID()
        throws CryptoException {
        // A context that is not PKCS #11 has no manufacturer ID, so the provider is cast to
        // CCMEPKCS11Provider only after this check passes.
        if (!cryptoModule.getLibraryContext().isPKCS11Context()) {
            throw new CryptoException(
                        "Not a PKCS #11 cert");
        }
        return ((CCMEPKCS11Provider)cryptoModule.getLibraryContext().getProvider())
               .getManufacturerID();
    }

    @Override
    public synchronized native byte[] getEncoded();

    @Override
    public synchronized native void store();

    @Override
    public synchronized native void deleteCertFromDevice();

    private native void freeObjectNative();

    protected native void dupObject(MESCertificate obj);
}
