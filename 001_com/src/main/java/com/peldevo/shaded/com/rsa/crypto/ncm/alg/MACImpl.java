/*
 * Computes and checks HMACs through a native object chosen from "HMAC_" plus the digest name. The
 * constructor takes the MAC length from the native object, except that PKCS#11 objects use fixed
 * values for SHA1 and MD5. A needsReset flag links the calls: mac and verify set it, and the next
 * update, mac or verify first restarts the native computation through reset(null), so a finished
 * MAC never feeds into the next one. init accepts the native key class directly or converts other
 * keys through the module's key builder, clearing the converted copy afterwards.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

import java.util.Arrays;

public class MACImpl extends CCMECryptoObject implements MAC {
    private static final String errorMessage = "MAC not initialized";
    private final String algName;
    private final int macLength;
    /**
     * True after mac or verify until the next init or reset; it defers the restart to the next
     * call instead of restarting at once.
     */
    private boolean needsReset;

    public MACImpl(CryptoModuleImpl cryptoModuleImpl, String algName) {
        super(cryptoModuleImpl);
        this.algName = algName;
        // For example algName "SHA256" looks up the identifier for "HMAC_SHA256".
        int nativeAlgId = CCMEAlgorithmIdentifier.getAlgId("HMAC_" + algName);
        int nativeMacLength = createObject(cryptoModuleImpl.getCryptoContext(), cryptoModuleImpl.getConfigBytes(),
            nativeAlgId);
        // PKCS#11 objects use fixed MAC lengths for these digests.
        if (isPKCS11Object()) {
            if (algName.equals("SHA1")) {
                nativeMacLength = 20;
            } else if (algName.equals("MD5")) {
                nativeMacLength = 16;
            }
        }
        this.macLength = nativeMacLength;
    }

    @Override
    public void update(byte[] input, int inputOffset, int inputLen) {
        resetIfNeeded();
        updateNative(input, inputOffset, inputLen);
    }

    @Override
    public boolean verify(byte[] signature, int sigOffset, int sigLen) {
        resetIfNeeded();
        // The flag is set before the native call, so even if verification throws, the next
        // operation starts from a restart.
        this.needsReset = true;
        return verifyNative(signature, sigOffset, sigLen);
    }

    @Override
    public int mac(byte[] output, int outputOffset) {
        resetIfNeeded();
        this.needsReset = true;
        return macNative(output, outputOffset);
    }

    @Override
    public void init(SecretKey key) throws InvalidKeyException {
        SecretKeyImpl secretKey = null;
        boolean clearRequired = false;
        try {
            if (key instanceof SecretKeyImpl) {
                secretKey = (SecretKeyImpl)key;
            } else {
                // Other key classes are rebuilt as a native key from their raw bytes, and that
                // temporary key is cleared in the finally block.
                secretKey = toSecretKeyImpl(key);
                clearRequired = true;
            }
            // Locking the key object means two MACs that share one key object never pass it to
            // native code at the same time.
            synchronized (secretKey) {
                initNative(secretKey);
            }
        } finally {
            // Only the converted temporary is cleared, never a key the caller passed in as a
            // SecretKeyImpl.
            if (clearRequired && secretKey != null) {
                secretKey.clearSensitiveData();
            }
        }
        // A fresh init starts a new computation, so any pending restart is dropped.
        this.needsReset = false;
    }

    @Override
    public void init(SecretKey key, AlgorithmParams params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // The parameters are ignored; only the key is used.
        init(key);
    }

    @Override
    public void reset(AlgorithmParams params) {
        if (isHandleNull()) {
            throw new IllegalStateException("MAC not initialized");
        }
        // Restarts the native computation with no new key; params is ignored.
        initNative(null);
        this.needsReset = false;
    }

    @Override
    public int getMacLength() {
        return this.macLength;
    }

    @Override
    public String getAlg() {
        return "HMAC/" + this.algName;
    }

    private SecretKeyImpl toSecretKeyImpl(SecretKey key) throws InvalidKeyException {
        byte[] keyData = key.getKeyData();
        try {
            return (SecretKeyImpl)this.cryptoModule.getKeyBuilder().newSecretKey(keyData, 0, keyData.length,
                key.getAlg());
        } finally {
            // The raw key bytes are zeroed whether building the key succeeds or throws.
            Arrays.fill(keyData, (byte)0);
        }
    }

    private void resetIfNeeded() {
        if (this.needsReset) {
            this.needsReset = false;
            // Uses the public reset, so an object without a native handle fails here with
            // IllegalStateException.
            reset(null);
        }
    }

    private native int createObject(CCMECryptoContext paramCCMECryptoContext, byte[] paramArrayOfByte, int paramInt)
        throws CCMEException;
    private native void initNative(SecretKeyImpl paramSecretKeyImpl) throws CCMEException;
    private native void updateNative(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws CCMEException;
    private native int macNative(byte[] paramArrayOfByte, int paramInt) throws CCMEException;
    private native boolean verifyNative(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws CCMEException;
}
