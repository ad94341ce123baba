/*
 * Derives secret keys from passwords through a native object chosen by the key type passed to the
 * constructor. generate reads the required key size in bits, applyParams loads the iteration
 * count, salt and password bytes into the native object, and deriveKey then fills a byte array of
 * the rounded-up byte length, which is wrapped in a SecretKeyImpl. The parameters must be loaded
 * before deriving, and each generate call loads them again. Temporary password and key arrays are
 * zeroed in finally blocks.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.CharPasswordKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

import java.util.Arrays;

public class PBKDFImpl extends CCMECryptoObject implements KDF {
    private static final int DEFAULT_ITER_COUNT = 1024;
    private final int algId;

    public PBKDFImpl(CryptoModuleImpl cryptoModuleImpl, String keyType) {
        super(cryptoModuleImpl);
        this.algId = CCMEAlgorithmIdentifier.getAlgId(keyType);
        createObject(cryptoModuleImpl.getCryptoContext(), cryptoModuleImpl.getConfigBytes(), this.algId);
    }

    /**
     * Only password keys are accepted; the iteration count defaults to 1024 when absent, while a
     * missing salt is an error.
     */
    private void applyParams(Key key, AlgInputParams params) {
        if (!(key instanceof CharPasswordKey)) {
            throw new InvalidKeyException("Key invalid for algorithm. Expected PasswordKey.");
        }
        CharPasswordKey pswKey = (CharPasswordKey)key;
        int iterCount = AlgParamUtil.getIntParam(params, "iterCount", DEFAULT_ITER_COUNT);
        byte[] salt = AlgParamUtil.requireBytesParam(params, "salt");
        byte[] pswBytes = pswKey.getPasswordBytes();
        try {
            setPBKDFParams(this, iterCount, pswBytes, salt);
        } finally {
            // The password bytes are zeroed whether or not the native call succeeds.
            Arrays.fill(pswBytes, (byte)0);
        }
    }

    @Override
    public SecretKey generate(Key key, AlgorithmParams params)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Anything other than AlgInputParams is rejected, including null.
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        AlgInputParams aip = (AlgInputParams)params;
        int keyLength = AlgParamUtil.requireIntParam(aip, "keyBits");
        applyParams(key, aip);
        // Rounds the bit count up to whole bytes: 128 bits give 16 bytes, 129 bits give 17.
        int outLength = (keyLength + 7) / 8;
        byte[] keyBytes = new byte[outLength];
        try {
            deriveKey(keyBytes);
            return new SecretKeyImpl(this.cryptoModule, keyBytes, 0, keyBytes.length);
        } finally {
            // The local key array is zeroed after the returned key has been built from it, and
            // also when derivation throws.
            Arrays.fill(keyBytes, (byte)0);
        }
    }

    @Override
    protected void dupObject(CCMECryptoObject cObj) {
        PBKDFImpl other = (PBKDFImpl)cObj;
        // The copy gets its own native object only when the source has one; no PBKDF parameters
        // are copied, since generate sets them again before each derivation.
        if (!isHandleNull()) {
            other.createObject(this.cryptoModule.getCryptoContext(), this.cryptoModule.getConfigBytes(), this.algId);
        }
    }

    private native void createObject(CCMECryptoContext paramCCMECryptoContext, byte[] paramArrayOfByte, int paramInt)
        throws CCMEException;

    private native void deriveKey(byte[] paramArrayOfByte) throws CCMEException;

    static native void setPBKDFParams(CCMECryptoObject paramCCMECryptoObject, int paramInt, byte[] paramArrayOfByte1,
        byte[] paramArrayOfByte2) throws CCMEException;
}
