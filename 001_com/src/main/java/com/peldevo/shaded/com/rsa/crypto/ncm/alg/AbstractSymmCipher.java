package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.CharPasswordKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;

import java.util.Arrays;

public abstract class AbstractSymmCipher extends CCMECryptoObject implements SymmCipher {
    // Password-based encryption scheme, or NONE for a plain secret key
    public enum PbeScheme {
        NONE, PKCS5, PKCS5V2
    }

    private static final String nativeErrorPrefix = "Native crypto module error: ";

    // Constants for error messages when a method is attempted while Cipher is uninitialized
    static final String notInitMessage = "Cipher not initialized";
    static final String badOffsetMessage = "Invalid offset or length parameter";

    private static final int defaultIterCount = 1024;

    // The mode in which the ciphers are to be created, may be either symm or PBE/PKCS5/PKCS5V2
    final PbeScheme mode;

    // The digest name used by PBE (for the HMAC and in getAlg())
    final String algName;

    // The key size to use.
    int keySize;

    // Whether this object is currently for encrypting (true) or decrypting (false)
    boolean encrypting;

    // Flag used to indicate whether one of the init() methods has been called
    boolean initialized;

    // Cached parameters
    AlgInputParams params;

    // True if the cipher context needs reset work
    private boolean needsReset;

    // An object that supplies random material; always accessed through native code.
    private CCMECryptoObject randomSource;

    AbstractSymmCipher(CryptoModuleImpl cryptoModule, PbeScheme mode, String algName, int keySize) {
        super(cryptoModule);
        this.mode = mode;
        this.algName = algName;
        this.keySize = keySize;

        // PKCS5, and PBE modes with a non-positive key size, are rejected before any native object
        // exists.
        if (mode == PbeScheme.PKCS5) {
            throw new NoSuchAlgorithmException("PBE/PKCS5/... temporarily disabled");
        }

        if (mode != PbeScheme.NONE && keySize <= 0) {
            throw new NoSuchAlgorithmException("Invalid key size specified in PBE transformation string");
        }
    }

    void createCipher() {
        createCipherForKeySize(keySize);
    }

    /**
     * Creates the native cipher object for the given key size
     */
    void createCipherForKeySize(int keySize) {
        int algID = CCMEAlgorithmIdentifier.getAlgId(algNameForKeySize(keySize));
        assert isHandleNull() : "isHandleNull()";
        switch (mode) {
            case NONE:
            case PKCS5:
                createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), algID);
                break;
            case PKCS5V2:
                // For example, algName "SHA256" selects "HMAC_SHA256".
                int hmacID = CCMEAlgorithmIdentifier.getAlgId("HMAC_" + algName);
                createPBES2Object(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), algID, hmacID);
                // keySize is in bits and the native call takes bytes, so 128 becomes 16.
                setPBES2KeyLen(keySize / 8);
                break;
        }
    }

    abstract String algNameForKeySize(int keySize);

    @Override
    public final String getAlg() {
        if (mode != PbeScheme.NONE) {
            return "PBE/" + mode.name() + '/' + algName + '/' + getAlgSuffix(true) + '/' + keySize;
        } else {
            return getAlgSuffix(false);
        }
    }

    abstract String getAlgSuffix(boolean forPBE);

    // ---SymmCipher methods---

    @Override
    public int update(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        checkAndReset();

        try {
            return updateNative(encrypting, false, in, inOff, inLen, out, outOff);
        } catch (CCMEException ex) {
            mapCipherError(ex);
            throw ex;
        }
    }

    @Override
    public void updateAAD(final byte[] aadBuf, final int inOff, final int inLen) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff)
            throws BadPaddingException, IllegalBlockSizeException {
        // An empty final input is handled as a plain doFinal with no data.
        if (inLen == 0) {
            return doFinal(out, outOff);
        }

        checkAndReset();
        try {
            int lenWritten = updateNative(encrypting, true, in, inOff, inLen, out, outOff);
            // Set only after a successful native call. The next use then reinitializes with the
            // cached params and the current key.
            needsReset = true;
            return lenWritten;
        } catch (CCMEException ex) {
            mapCipherError(ex);
            throw ex;
        }
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws BadPaddingException, IllegalBlockSizeException {
        checkAndReset();

        try {
            int lenWritten = doFinalNative(encrypting, out, outOff);
            needsReset = true;
            return lenWritten;
        } catch (CCMEException ex) {
            mapCipherError(ex);
            throw ex;
        }
    }

    final void checkAndReset() {
        checkInitialized();
        // If doFinal ended the previous operation, reset the cipher before it is used again
        if (needsReset) {
            needsReset = false;
            reInit(null); // Reset the object
        }
    }

    void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(notInitMessage);
        }
    }

    void mapCipherError(final CCMEException e) {
        // Codes not listed here return, and the caller rethrows the original CCMEException.
        switch (e.getErrorCode()) {
            case 10022:
                throw new BadPaddingException();
            case 10013:
                throw new IllegalStateException(notInitMessage, e);
            case 10023:
                throw new IllegalBlockSizeException("Bad length");
        }
    }

    @Override
    public AlgorithmParams getAlgorithmParams() {
        try {
            return params != null ? (AlgorithmParams)params.clone() : null;
        } catch (Throwable t) {
            // Rethrows any Throwable, including checked ones, without wrapping it.
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public final int getMaxInputLen() {
        return -1;
    }

    private SecretKeyImpl toSecretKeyImpl(SecretKey key) throws InvalidKeyException {
        byte[] keyData = key.getKeyData();

        try {
            // If the key has no algorithm name, use the one from
            // the current cipher transformation string.
            String algName = key.getAlg();
            if (algName == null || algName.isEmpty()) {
                // e.g. AES/CBC/PKCS5Padding becomes AES
                algName = getAlgSuffix(false).replaceFirst("/.*", "");
            }

            return (SecretKeyImpl)cryptoModule.getKeyBuilder().newSecretKey(keyData, 0, keyData.length, algName);
        } finally {
            // The array returned by getKeyData is zeroed after the new key is built, even if
            // building fails.
            Arrays.fill(keyData, (byte)0);
        }
    }

    @Override
    public final void init(int opmode, final Key key, AlgorithmParams params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (key == null) {
            throw new IllegalArgumentException("key parameter is null");
        }
        // 1 = encrypt, 2 = decrypt
        if (opmode != ENCRYPT_MODE && opmode != DECRYPT_MODE) {
            throw new IllegalArgumentException("Invalid opmode");
        }
        encrypting = opmode == ENCRYPT_MODE;
        // Params and the initialized flag are reset before any check, so a failed init leaves the
        // cipher uninitialized.
        this.params = null;
        initialized = false;

        // Set before initCipher because initNative receives randomSource.
        setRandom(random);

        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Invalid key type");
        }

        SecretKey k = (SecretKey)key;
        // This must be inside the try{}finally{} as follows so that the possibly converted key can be cleared if
        // necessary.
        // A CharPasswordKey may be passed here; its password is used in initCipher.
        boolean cacheKey = false;
        try {
            if (mode == PbeScheme.NONE) {
                SecretKeyImpl skey;
                if (k instanceof SecretKeyImpl) {
                    // Basic case: client created our SecretKeyImpl natively--just use that
                    skey = (SecretKeyImpl)k;
                } else {
                    // The client passed us some other SecretKey. We
                    // convert it for our use using our KeyBuilder.
                    skey = toSecretKeyImpl(k);
                    k = skey;
                    cacheKey = true;

                }
                // Runs before initCipher, which creates the native object when the handle is null,
                // so subclasses can choose their path first.
                onKeySize(skey.getKeySize());
            }

            initCipher(k, (AlgInputParams)params);
        } finally {
            if (cacheKey) {
                k.clearSensitiveData();
            }
        }

        initialized = true;
    }

    void setRandom(SecureRandom random) {
        if (random != null && !isPKCS11Object()) {
            SecureRandomWrapper wrapper = null;
            if (randomSource != null && randomSource instanceof SecureRandomWrapper) {
                wrapper = (SecureRandomWrapper)randomSource;
            }
            if (random != randomSource && (wrapper == null || random != wrapper.random)) {
                randomSource = null;
                if (wrapper != null) {
                    wrapper.clearSensitiveData();
                }
                if (random instanceof CCMECryptoObject) {
                    randomSource = (CCMECryptoObject)random;
                } else {
                    randomSource = new SecureRandomWrapper(cryptoModule, random);
                }
            }
        }
    }

    // Hook to allow subclasses to put their data on the right path based on key size
    void onKeySize(int size) {
    }

    @Override
    public final void reInit(AlgorithmParams params) {
        checkInitialized();

        // With null params, the cached params are reused, and a null key keeps the current native
        // key.
        initCipher(null, params == null ? this.params : (AlgInputParams)params);
    }

    // A key of null means reinitialize with the same key; otherwise, it's a new key to use
    private void initCipher(final SecretKey key, final AlgInputParams params) {
        // Grab out params we can use
        byte[] iv = (params == null ? null : (byte[])params.get("iv"));

        // Set algorithm parameters if provided
        try {
            if (isHandleNull()) {
                createCipher();
            }

            SecretKeyImpl skey = null;

            switch (mode) {
                case NONE:
                    // For PBE modes skey stays null, and the password path supplies the key
                    // material instead.
                    skey = (SecretKeyImpl)key;
                    break;
                case PKCS5V2:
                    // keyBits changes the derived key length. For example, 256 bits gives
                    // setPBES2KeyLen(32).
                    int newKeySize = AlgParamUtil.getIntParam(params, "keyBits", keySize);
                    if (newKeySize != keySize) {
                        setPBES2KeyLen(newKeySize / 8);
                        keySize = newKeySize;
                    }
                    // intentional fallthrough
                case PKCS5:
                    // The iteration count defaults to 1024, and the salt must be present.
                    int iters = AlgParamUtil.getIntParam(params, "iterCount", defaultIterCount);
                    byte[] salt = AlgParamUtil.requireBytesParam(params, "salt");

                    // Clear password only. A null key keeps the password already set natively.
                    if (key != null) {
                        byte[] password = ((CharPasswordKey)key).getPasswordBytes();
                        try {
                            PBKDFImpl.setPBKDFParams(this, iters, password, salt);
                        } finally {
                            // The password bytes are zeroed whether or not the PBKDF setup succeeds.
                            Arrays.fill(password, (byte)0);
                        }
                    }

                    break;
            }

            initNativeCipher(skey, params, iv);
        } catch (CCMEException ex) {
            InvalidAlgorithmParameterException newEx = new InvalidAlgorithmParameterException(nativeErrorPrefix
                    + ex.getMessage());
            newEx.initCause(ex);
            throw newEx;
        }
    }

    void initNativeCipher(SecretKeyImpl key, AlgInputParams params, byte[] iv) {
        // An IV is required for most ciphers;
        // PKCS5, ciphers without an IV and AES CCM may omit it
        if (iv == null && (mode == PbeScheme.PKCS5 || !isIVRequired() || this instanceof AESCCMCipher)) {
            iv = null;
        } else if (iv == null) {
            throw new InvalidAlgorithmParameterException("Required IV not supplied");
        }

        byte[] gcm_iv = null;

        if (key != null) {
            // Hold the key's lock while native code uses it
            synchronized (key) {
                gcm_iv = initNative(encrypting, key, iv, randomSource);
            }
        } else {
            gcm_iv = initNative(encrypting, null, iv, randomSource);
        }

        // For GCM without a caller IV, the IV returned by native code is kept on the cipher.
        if (this instanceof AESGCMCipher && iv == null) {
            // keep the IV returned by native code
            ((AESGCMCipher)this).b = gcm_iv;
        }

        // Params are cached only after native init succeeds, for use by reInit and
        // getAlgorithmParams.
        this.params = params;
        needsReset = false;

        // Events are only fired for plain (non-PBE) ciphers
        if (mode == PbeScheme.NONE && CryptoEventListenerHolder.hasListener()) {
            CryptoEventListenerHolder.getListener()
                .objectCreated(new NativeCryptoObjectEvent("Native", "Symmetric Cipher", getAlg(),
                    getImplementationName()));
        }
    }

    @Override
    public void clearSensitiveData() {
        keySize = 0;
        params = null;
        try {
            releaseRandom();
        } finally {
            super.clearSensitiveData();
        }
    }

    private void releaseRandom() {
        if (randomSource != null) {
            try {
                if (randomSource instanceof SecureRandomWrapper) {
                    randomSource.clearSensitiveData();
                }
            } finally {
                randomSource = null;
            }
        }
    }

    @Override
    public Object clone() {
        final AbstractSymmCipher clone = (AbstractSymmCipher)super.clone();
        if (randomSource != null && randomSource instanceof SecureRandomWrapper) {
            // The clone gets its own wrapper around the same SecureRandom, so clearing one
            // cipher's wrapper leaves the other intact.
            clone.randomSource = new SecureRandomWrapper(cryptoModule, ((SecureRandomWrapper)randomSource).random);
        }
        return clone;
    }

    @Override
    public boolean isSensitiveDataCleared() {
        // Not reported as cleared while a random source is still held.
        return randomSource == null && super.isSensitiveDataCleared();
    }

    // ---Native methods---

    // Creates the native cipher object
    private native void createObject(CCMECryptoContext ctx, byte[] config, int algID) throws CCMEException;

    static native void verifyAlgorithmIsSupported(CCMECryptoContext ctx, int algID) throws CCMEException;

    // Initializes the cipher with the key and IV; a null key keeps the current key.
    // Returns an IV, which is kept for GCM when none was supplied.
    private native byte[] initNative(boolean encrypting, SecretKeyImpl key, byte[] iv,
            CCMECryptoObject random) throws CCMEException;

    /**
     * Create the PBES2 specific native object. This is only used for PBE/PKCS5V2/...
     */
    private native void createPBES2Object(CCMECryptoContext ctx, byte[] config, int algID, int hmacID)
            throws CCMEException;

    /**
     * Set the derived key length in bytes. Used only for PBES2.
     */
    private native void setPBES2KeyLen(int len) throws CCMEException;

    private native int updateNative(boolean encrypting, boolean finalBuf, byte[] in, int inOff, int inLen, byte[] out,
            int outOff) throws CCMEException;

    private native int doFinalNative(boolean encrypting, byte[] out, int outOff) throws CCMEException;

    // ---Static utility methods---

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T)t;
    }

}
