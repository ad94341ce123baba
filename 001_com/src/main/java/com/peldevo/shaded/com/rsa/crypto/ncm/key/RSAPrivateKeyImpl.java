/*
 * Represents an RSA private key whose components live in a native object. The object is built from
 * raw component bytes, found on a PKCS #11 device by ID or label, or started from an empty
 * template. Component getters copy bytes out of the native object on each call. They return an
 * empty value once sensitive data is cleared, and null when the native side has none. Extra primes
 * are cached in Java as OctetBigNum copies, and release stores the key through the superclass with
 * true.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;
import com.peldevo.shaded.com.rsa.jsafe.log.CryptoObjectEvent;

/**
 * A private RSA key that can also be used with a PKCS #11 device.
 * 
 * @see DeviceRSAPrivateKey
 */
public class RSAPrivateKeyImpl extends AbstractRSAKey implements DeviceRSAPrivateKey {

    /**
     * Records whether p was supplied at construction. hasCRTInfo uses it only while no native
     * handle exists.
     */
    private boolean crtAvailable = false;

    /**
     * Null until primes are supplied or fetched; getOtherMultiPrimeInfo fills it lazily.
     */
    private OctetBigNum otherPrimes[] = null;

    /**
     * Create a key object.
     * 
     * @param params  The cryptographic module
     * @param n       The modulus.
     * @param d       The private exponent.
     */
    public RSAPrivateKeyImpl(CryptoModuleImpl params, byte[] n, byte[] d) {
        super(params);
        // Only the modulus and private exponent are passed. Every CRT slot and the extra-prime
        // list are null, and crtAvailable stays false.
        createObject(params.getPKeyContext(), params.getConfigBytes(), n, null, d, null, null, null, null, null, null);
    }

    public RSAPrivateKeyImpl(CryptoModuleImpl params, byte[] id) {
        super(params);
        findPKCS11KeyByID(params.getPKeyContext(), id);
    }

    public RSAPrivateKeyImpl(CryptoModuleImpl params, String label) {
        super(params);
        findPKCS11KeyByLabel(params.getPKeyContext(), label);
    }

    /**
     * Of these constructors, only this one reports an object-created event to a registered
     * listener. With createKey false, no native object is set up here.
     */
    protected RSAPrivateKeyImpl(CryptoModuleImpl params, boolean createKey) {
        super(params);
        if (CryptoEventListenerHolder.hasListener()) {
            CryptoEventListenerHolder.getListener().objectCreated(
                new CryptoObjectEvent("Native", "Private Key", "RSA"));
        }

        if (createKey) {
            createTemplate(params.getPKeyContext(), params.getConfigBytes());
        }
    }

    /**
     * Create a key from its components, including CRT values and additional primes.
     */
    public RSAPrivateKeyImpl(CryptoModuleImpl params, byte[] n, byte[] e, byte[] d, byte[] p, byte[] q,
            byte[] dmp1, byte[] dmq1, byte[] iqmp, byte[][] otherP) {
        super(params);
        createObject(params.getPKeyContext(), params.getConfigBytes(), n, e, d, p, q, dmp1, dmq1, iqmp, otherP);
        // Only p decides the flag; q and the CRT exponents are not checked.
        crtAvailable = (p != null);
        loadOtherPrimes(otherP);
    }

    public BigNum getD() {
        // A cleared key yields a fresh default OctetBigNum, which reads as zero with bit length
        // one, rather than null. Null means the native object had no d.
        if (isSensitiveDataCleared()) {
            return new OctetBigNum();
        }

        byte[] buf = getDNative();
        return (buf != null) ? new OctetBigNum(buf) : null;
    }

    public synchronized BigNum getP() {
        if (isSensitiveDataCleared()) {
            return new OctetBigNum();
        }

        byte[] buf = getPNative();
        return (buf != null) ? new OctetBigNum(buf) : null;
    }

    public synchronized BigNum getQ() {
        if (isSensitiveDataCleared()) {
            return new OctetBigNum();
        }

        byte[] buf = getQNative();
        return (buf != null) ? new OctetBigNum(buf) : null;
    }

    public synchronized BigNum getExpP() {
        if (isSensitiveDataCleared()) {
            return new OctetBigNum();
        }

        byte[] buf = getExpPNative();
        return (buf != null) ? new OctetBigNum(buf) : null;
    }

    public synchronized BigNum getExpQ() {
        if (isSensitiveDataCleared()) {
            return new OctetBigNum();
        }

        byte[] buf = getExpQNative();
        return (buf != null) ? new OctetBigNum(buf) : null;
    }

    public synchronized BigNum getCoeff() {
        if (isSensitiveDataCleared()) {
            return new OctetBigNum();
        }

        byte[] buf = getCoeffNative();
        return (buf != null) ? new OctetBigNum(buf) : null;
    }

    /**
     * @return an array of BigNum values.
     */
    public synchronized BigNum[] getOtherMultiPrimeInfo() {
        // The native call runs only while nothing is cached and a handle exists. If it returns
        // null, the cache stays null, so the next call asks again.
        if ((otherPrimes == null) && !isHandleNull()) {
            byte[][] values = getOtherMultiPrimeInfoNative();
            loadOtherPrimes(values);
        }
        return otherPrimes;
    }

    public boolean hasCRTInfo() {
        // Without a handle, the flag set at construction answers. With one, asking the native
        // object for p decides.
        if (isHandleNull()) {
            return crtAvailable;
        } else {
            return getP() != null;
        }
    }

    public boolean isMultiprime() {
        return getOtherMultiPrimeInfo() != null;
    }

    @Override
    public void release() {
        // true marks this as the private-key store; the public key passes false.
        store(true);
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        crtAvailable = false;
        // Each cached prime is zeroed in place; the array itself is kept.
        if (otherPrimes != null) {
            for (int i = 0; i < otherPrimes.length; i++) {
                otherPrimes[i].clearSensitiveData();
            }
        }
    }

    @Override
    public Object clone() {
        // Cached primes are cloned one by one, so the copy and the original can be cleared
        // independently.
        RSAPrivateKeyImpl dup = (RSAPrivateKeyImpl) super.clone();
        if (otherPrimes != null) {
            dup.otherPrimes = new OctetBigNum[otherPrimes.length];
            for (int i = 0; i < otherPrimes.length; i++) {
                dup.otherPrimes[i] = (OctetBigNum) otherPrimes[i].clone();
            }
        }
        return dup;
    }

    native private void createObject(CCMEPKeyContext pKeyContext, byte[] configBytes, byte[] n, byte[] e,
            byte[] d, byte[] p, byte[] q, byte[] dmp1, byte[] dmq1, byte[] iqmp, byte[][] otherP);

    native private void createTemplate(CCMEPKeyContext pKeyContext, byte[] configBytes);

    native private void findPKCS11KeyByID(CCMEPKeyContext pKeyContext, byte[] id);

    native private void findPKCS11KeyByLabel(CCMEPKeyContext pKeyContext, String label);

    native private byte[] getDNative();

    native private byte[] getPNative();

    native private byte[] getQNative();

    native private byte[] getExpPNative();

    native private byte[] getExpQNative();

    native private byte[] getCoeffNative();

    native private byte[][] getOtherMultiPrimeInfoNative();

    private void loadOtherPrimes(byte[][] otherP) {
        // A null list leaves any existing cache untouched, and a null entry makes OctetBigNum
        // throw InvalidParameterException.
        if (otherP != null) {
            otherPrimes = new OctetBigNum[otherP.length];
            for (int i = 0; i < otherP.length; i++) {
                otherPrimes[i] = new OctetBigNum(otherP[i]);
            }
        }
    }
}
