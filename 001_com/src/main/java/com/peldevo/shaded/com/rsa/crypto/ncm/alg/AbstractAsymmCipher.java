/*
 * Shared base for native asymmetric ciphers, holding the key, the random source, the direction and
 * an initialized flag. Subclasses set these through setEncrypt, setRandom and the key field, and
 * call ensureInitialized before working. getOutputSize asks native code for the size only once
 * initialized. clearSensitiveData and dupObject handle the key and random together, with Java
 * random sources wrapped in SecureRandomWrapper.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;

/**
 * Base class for asymmetric ciphers
 */
abstract class AbstractAsymmCipher extends CCMECryptoObject implements Cipher {
    protected final String algName;
    String transformation;
    int keyLength;
    boolean encrypt;
    boolean initialized = false;
    CCMECryptoObject random;
    CCMEAsymmetricKey key;

    public AbstractAsymmCipher(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl cryptoModule, String algName) {
        super(cryptoModule);
        this.algName = algName;
    }

    
    @Override
    public String getAlg() {
        return this.algName;
    }

    
    @Override
    public void clearSensitiveData() {
        initialized = false;
        // The nested finally blocks make sure the key and superclass state are cleared even if
        // clearing the random source throws.
        try {
            clearRandom();
        }
        finally {
            try {
                clearKey();
            }
            finally {
                super.clearSensitiveData();
            }
        }
    }

    private void clearRandom() {
        if (random != null) {
            try {
                // Only a wrapper created by setRandom is cleared; a CCMECryptoObject supplied by
                // the caller is just dropped.
                if (random instanceof SecureRandomWrapper) {
                    random.clearSensitiveData();
                }
            }
            finally {
                random = null;
            }
        }
    }

    protected void clearKey() {
        if (key != null) {
            key.clearSensitiveData();
            key = null;
        }
    }
    
    
    @Override
    public boolean isSensitiveDataCleared() {
        return super.isSensitiveDataCleared() && key == null && random == null;
    }


    @Override
    public int getOutputSize(int inputLen) {
        // Returns 0 before init, because the native size query needs an initialized cipher.
        if (initialized) {
            return getOutputSizeNative(encrypt, inputLen);
        }
        return 0;
    }

    
    @Override
    protected void dupObject(CCMECryptoObject obj) {
        final AbstractAsymmCipher dupObj = (AbstractAsymmCipher) obj;
        if (key != null) {
            dupObj.key = (CCMEAsymmetricKey) key.clone();
        }
        // The duplicate gets a new wrapper around the same Java random source, so it never shares
        // the wrapper object.
        if ((random != null) && (random instanceof SecureRandomWrapper)) {
            dupObj.random = new SecureRandomWrapper(cryptoModule, ((SecureRandomWrapper) random).random);
        }
    }

    @Override
    public void updateAAD(byte[] aad, int aadOffset, int aadLen) {
        throw new UnsupportedOperationException();
    }

    protected void setEncrypt(int mode) {
        if (mode != ENCRYPT_MODE && mode != DECRYPT_MODE) {
            throw new IllegalArgumentException("Invalid opmode");
        }
        this.encrypt = (mode == ENCRYPT_MODE);
    }
    
    protected void setRandom(SecureRandom random) {
        // A null random or a PKCS11 object leaves the current source in place.
        if (random == null || isPKCS11Object()) {
            return;
        }
        CCMECryptoObject platformRandom = null;
        SecureRandomWrapper javaRandom = null;
        if (this.random != null) {
            if (this.random instanceof SecureRandomWrapper) {
                javaRandom = (SecureRandomWrapper) this.random;
            }
        }
        // The same object, or the Java source already inside the current wrapper, keeps the
        // existing wrapper instead of rebuilding it.
        if (random == this.random || 
            (javaRandom != null && random == javaRandom.random)) {
            return;  // random param is unchanged
        }
        // clear out old javaRandom
        this.random = null;
        if (javaRandom != null) {           
            javaRandom.clearSensitiveData();
        }
        // A platform random is used directly; any other source is wrapped so native code can use
        // it.
        if (random instanceof CCMECryptoObject) {
            platformRandom = (CCMECryptoObject) random;
        } else {
            platformRandom = new SecureRandomWrapper(cryptoModule, random);
        }
        this.random = platformRandom;
    }
    
    protected native int getOutputSizeNative(boolean encrypt, int inputLen);
    
    protected native int doFinalNative(boolean encrypt, byte[] input, int inOfs, int inLen, byte[] output, int outOfs);
    
    protected static native void verifyAlgorithmIsSupported(CCMECryptoContext cryptoContext, int algId);

    protected void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Cipher has not been initialized");
        }
    }
}
