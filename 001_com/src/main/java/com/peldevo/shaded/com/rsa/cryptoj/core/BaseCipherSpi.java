/*
 * Adapts a symmetric Cipher object from the crypto module to the JCE CipherSpi contract.
 * engineInit checks the key, maps the JCE mode to 1 or 2, creates the underlying cipher once,
 * builds its input parameters through the subclass hook createAlgParams and initialises it. The
 * update, doFinal, wrap and unwrap methods then forward data to that cipher. engineGetOutputSize,
 * update and doFinal need a prior engineInit or a subclass constructor that set cipher, because
 * cipher starts out null. Wrapping encrypts a key's encoded bytes; unwrapping decrypts them and
 * rebuilds a Key through KeyFactoryFinder, and the byte arrays and key handles are cleared in
 * finally blocks.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.jsafe.provider.SensitiveData;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto-J core base class for Cipher implementations.
 */
public abstract class BaseCipherSpi extends CipherEngine {

    static final String INVALID_KEY_MSG = "Invalid key.";

    public static final String INVALID_ALG_PARAMS_MSG = "Invalid Algorithm Parameters.";

    public static final String UNSUPPORTED_SPEC_MSG = "Unsupported parameter spec: ";

    private static final String INVALID_OUTPUT_MSG = "Invalid output.";

    private static final String BAD_PADDING_MSG = "The padding is invalid.";

    private static final String ENCODED_KEY_NULL_MSG = "Encoded key data is null.";

    private static final String KEY_NULL_MSG = "Key is null.";

    private static final String WRAPPED_KEY_NULL_MSG = "Wrapped key is null.";

    private static final String NOT_SECRET_KEY_MSG = "Not a secret key.";

    /**
     * Checked as a substring: a key passes when its algorithm name occurs anywhere inside this
     * string.
     */
    final String algorithmName;

    final FipsContext provider;

    final List<Device> providerList;

    /**
     * May be null when constructed; engineInit then fills it from CipherFactory at the same time
     * as it creates the cipher.
     */
    CryptoModule cryptoModule;

    /**
     * Null until the first engineInit or a subclass constructor creates it; later engineInit calls
     * reuse the same object.
     */
    Cipher cipher;

    /**
     * Holds only 1 or 2, the result of toCipherMode, never the raw JCE mode passed to engineInit.
     */
    int opMode;

    /**
     * Last parameters returned by createAlgParams, kept after being handed to cipher.init.
     */
    AlgInputParams algParams;

    // Builds the algorithm input parameters used to initialize the cipher
    abstract AlgInputParams createAlgParams(Key key,
            AlgorithmParameterSpec paramSpec,
            com.peldevo.shaded.com.rsa.crypto.SecureRandom secureRandom)
            throws java.security.InvalidAlgorithmParameterException,
            InvalidKeyException;

    /**
     * cryptoModule may be null; engineInit then gets both the cipher and its module from
     * CipherFactory.
     */
    public BaseCipherSpi(String algorithmName, FipsContext provider,
            List<Device> providerList, CryptoModule cryptoModule) {
        this.algorithmName = algorithmName;
        this.provider = provider;
        this.providerList = providerList;
        this.cryptoModule = cryptoModule;
    }

    /**
     * Returns null before initialisation or when the cipher reports no parameters; otherwise
     * returns the entry stored under "iv".
     */
    @Override
    public byte[] engineGetIV() {
        byte[] iv = null;

        if (cipher == null) {
            return iv;
        }

        AlgInputParams params = (AlgInputParams) cipher.getAlgorithmParams();

        if (params == null) {
            return iv;
        }

        iv = (byte[]) params.get("iv");

        return iv;
    }

    /**
     * Works without initialising the cipher and only inspects the key itself.
     */
    @Override
    @SuppressWarnings("nls")
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException(KEY_NULL_MSG);
        }

        // Opaque keys return 0 before any algorithm or format check.
        if (key instanceof OpaqueSecretKey) {
            return 0;
        }

        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException(NOT_SECRET_KEY_MSG);
        }

        String alg = key.getAlgorithm();
        // A substring test, so a key with algorithm "DES" passes for the name
        // "PBE/PKCS5/MD5/DES/CBC/64".
        if (!this.algorithmName.contains(alg)) {
            throw new InvalidKeyException(
                    "Wrong key algorithm: " + alg + ", expected " + this.algorithmName + ".");
        }
        if (!"RAW".equals(key.getFormat())) {
            throw new InvalidKeyException(
                    "Unsupported encoding format, expected RAW.");
        }
        // Size in bits from the raw bytes, e.g. a 16-byte key gives 16 * 8 = 128.
        return key.getEncoded().length * 8;
    }

    /**
     * Also serves as the initialisation check for both engineUpdate and engineDoFinal variants
     * that allocate their own buffers, since they call it first.
     */
    @Override
    public int engineGetOutputSize(int inputLen) {
        int outputSize = 0;

        if (this.cipher == null) {
            throw new IllegalStateException("Cipher not initialized.");
        }

        if (inputLen < 0) {
            throw new IllegalArgumentException(
                    "inputLen parameter is negative");
        }

        try {
            outputSize = this.cipher.getOutputSize(inputLen);
        } catch (CryptoException ce) {
            // The JCE signature declares no checked exception, so CryptoException is rethrown
            // unchecked, keeping only its message.
            throw new IllegalStateException(ce.getMessage());
        }

        return outputSize;
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    @Override
    public byte[] engineUpdate(byte[] input, int inputOffset,
            int inputLen) {
        // One extra block beyond the reported output size gives room for any buffered bytes the
        // cipher releases in this update.
        byte[] tmp =
                new byte[engineGetOutputSize(inputLen)
                        + this.cipher.getBlockSize()];

        int len = this.cipher.update(input, inputOffset,
                inputLen, tmp, 0);

        // The buffer is handed to ArrayUtil.trim with the count update reported as written.
        return ArrayUtil.trim(len, tmp);
    }

    @Override
    public int engineUpdate(byte[] input, int inputOffset,
            int inputLen, byte[] output, int outputOffset) {
        // Checks only the start offset; whether enough space follows it is left to cipher.update.
        checkOutputSize(output, outputOffset);

        return this.cipher.update(input, inputOffset, inputLen,
                output, outputOffset);
    }

    @Override
    public int engineDoFinal(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset)
            throws IllegalBlockSizeException, BadPaddingException {
        checkOutputSize(output, outputOffset);
        try {
            return this.cipher.doFinal(input, inputOffset, inputLen,
                    output, outputOffset);
        } catch (com.peldevo.shaded.com.rsa.crypto.BadPaddingException e) {
            throw new BadPaddingException(e.getMessage());
        } catch (com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            // The JCE signature permits only these two exception types, so a parameter problem
            // surfaces as IllegalBlockSizeException.
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }

    @Override
    public byte[] engineDoFinal(byte[] input, int inputOffset,
            int inputLen) throws IllegalBlockSizeException,
            BadPaddingException {
        int len = 0;
        // Sized by engineGetOutputSize, which throws IllegalStateException if the cipher is not
        // yet initialised.
        byte[] tmp = new byte[engineGetOutputSize(inputLen)];

        try {
            // With a zero length, a null input is replaced by an empty array, so doFinal with no
            // data can pass null.
            if (inputLen == 0) {
                input = new byte[0];
            }
            len =
                    this.cipher.doFinal(input, inputOffset, inputLen, tmp, 0);
        } catch (com.peldevo.shaded.com.rsa.crypto.BadPaddingException e) {
            throw new BadPaddingException(e.getMessage());
        } catch (com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }

        return ArrayUtil.trim(len, tmp);
    }

    /**
     * Rejects only an offset past the end: for a 16-byte array, offset 16 passes and 17 throws.
     */
    void checkOutputSize(byte[] output, int outputOffset)
            throws IllegalArgumentException {
        if (output.length < outputOffset) {
            throw new IllegalArgumentException(INVALID_OUTPUT_MSG);
        }
    }

    /**
     * Encrypts the key's encoded form with the current cipher state, so engineInit must already
     * have run in WRAP_MODE or ENCRYPT_MODE, which both map to mode 1.
     */
    @Override
    public byte[] engineWrap(Key key) throws InvalidKeyException,
            IllegalBlockSizeException {
        if (key == null) {
            throw new InvalidKeyException(KEY_NULL_MSG);
        }
        byte[] retVal = null;
        byte[] encodedKey = null;

        try {
            encodedKey = key.getEncoded();
            if (encodedKey == null) {
                throw new InvalidKeyException(ENCODED_KEY_NULL_MSG);
            }

            retVal = engineDoFinal(encodedKey, 0, encodedKey.length);

        } catch (BadPaddingException e) {
            // A padding failure while encrypting is reported as IllegalBlockSizeException, since
            // engineWrap cannot throw BadPaddingException.
            throw new IllegalBlockSizeException(BAD_PADDING_MSG);
        } finally {
            // Runs on every path, so the copied key bytes are cleared after success or failure.
            SensitiveData.clear(encodedKey);
        }

        return retVal;
    }

    /**
     * Decrypts with the current cipher state, so engineInit must have run in UNWRAP_MODE or
     * DECRYPT_MODE, which both map to mode 2.
     */
    @Override
    protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
            int wrappedKeyType) throws InvalidKeyException,
            NoSuchAlgorithmException {
        checkWrappedKey(wrappedKey, wrappedKeyType);

        byte[] decryptedKey = null;

        try {
            decryptedKey =
                    engineDoFinal(wrappedKey, 0, wrappedKey.length);

            // The key object is built before the finally block wipes the decrypted bytes.
            return rebuildKey(wrappedKeyAlgorithm, wrappedKeyType,
                    this.provider, this.providerList, this.cryptoModule,
                    decryptedKey);
        } catch (IllegalBlockSizeException ibse) {
            // Both decryption failures surface as InvalidKeyException, the only key-related
            // exception engineUnwrap declares.
            throw new InvalidKeyException(ibse.getMessage());
        } catch (BadPaddingException bpe) {
            throw new InvalidKeyException(bpe.getMessage());
        } finally {
            Zeroizer.INSTANCE.wipe(decryptedKey);
        }
    }

    /**
     * Turns decrypted bytes into a Key: secret keys as a SecretKeySpec optionally converted by a
     * key factory, public keys from X.509 encoding and private keys from PKCS#8 encoding.
     */
    private static Key rebuildKey(String wrappedKeyAlgorithm,
            int wrappedKeyType, FipsContext provider,
            List<Device> providerList, CryptoModule cryptoModule,
            byte[] decryptedKey) throws NoSuchAlgorithmException {
        Key key = null;

        if (wrappedKeyType == javax.crypto.Cipher.SECRET_KEY) {
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(decryptedKey,
                            wrappedKeyAlgorithm);

            BaseKeyFactory kf = null;
            try {
                kf =
                        KeyFactoryFinder.findSecretKeyFactory(wrappedKeyAlgorithm, provider,
                                providerList, cryptoModule);
            } catch (NoSuchAlgorithmException e) {
                // Without a matching secret-key factory, the plain SecretKeySpec is returned
                // instead of failing.
                key = secretKeySpec;
                return key;
            }

            try {
                key = kf.engineGenerateSecret(secretKeySpec);
            } catch (InvalidKeySpecException e) {
                // A spec the factory rejects is reported as NoSuchAlgorithmException, one of the
                // two exceptions engineUnwrap declares.
                throw new NoSuchAlgorithmException(e.getMessage());
            }

            return key;
        }
        // Unlike the secret-key branch, no fallback here: a NoSuchAlgorithmException from the
        // lookup reaches the caller.
        KeyFactoryBase kf =
                KeyFactoryFinder.find(wrappedKeyAlgorithm, provider,
                        providerList, cryptoModule);
        try {
            if (wrappedKeyType == javax.crypto.Cipher.PUBLIC_KEY) {
                X509EncodedKeySpec x509Spec =
                        new X509EncodedKeySpec(decryptedKey);

                key = kf.engineGeneratePublic(x509Spec);
            } else {
                // private key
                PKCS8EncodedKeySpec pKCS8Spec =
                        new PKCS8EncodedKeySpec(decryptedKey);

                key = kf.engineGeneratePrivate(pKCS8Spec);
            }
        } catch (InvalidKeySpecException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
        return key;
    }

    /**
     * The key type is checked before the data, so an unsupported type is reported even when the
     * data is also empty.
     */
    static void checkWrappedKey(byte[] wrappedKey, int wrappedKeyType)
            throws InvalidKeyException {
        if ((wrappedKeyType != javax.crypto.Cipher.SECRET_KEY)
                && (wrappedKeyType != javax.crypto.Cipher.PRIVATE_KEY)
                && (wrappedKeyType != javax.crypto.Cipher.PUBLIC_KEY)) {
            // signal unsupported key type to caller
            throw new InvalidKeyException(
                    "Specified wrappedKeyType not supported.");
        }
        // An empty array is rejected with the same message as null.
        if ((wrappedKey == null) || (wrappedKey.length == 0)) {
            throw new InvalidKeyException(WRAPPED_KEY_NULL_MSG);
        }

    }

    /**
     * Order matters: the key check and mode mapping come first, then cipher creation, then
     * parameter building, which may read opMode, and finally cipher.init.
     */
    @Override
    public void engineInit(int opmode, Key key,
            final AlgorithmParameterSpec paramSpec, SecureRandom secureRandom)
            throws InvalidKeyException,
            java.security.InvalidAlgorithmParameterException {

        // A CipherParamsSpec skips every key and parameter check and only releases the cipher.
        if (paramSpec instanceof CipherParamsSpec) {
            releaseCipher();
            return;
        }

        checkKeyAlgorithm(key);

        // Set before createAlgParams so that subclass hooks can read the mapped mode.
        this.opMode = toCipherMode(opmode);

        // Create the cipher once, from the known crypto module or via the factory.
        if (this.cipher == null) {
            // The module is already known, so the cipher comes straight from it.
            if (this.cryptoModule != null) {
                this.cipher =
                        this.cryptoModule.newSymmetricCipher(getTransformation());
            } else {
                // One-element array used as an output slot: CipherFactory stores the module it
                // picked into it.
                CryptoModule[] outCryptoModule = new CryptoModule[1];
                this.cipher =
                        CipherFactory.createCipher(getTransformation(),
                                this.provider, this.providerList,
                                outCryptoModule);
                this.cryptoModule = outCryptoModule[0];
            }
        }

        // Obtained before the try block, so a failure here leaves nothing for the finally block to
        // clear.
        final SecretKeyHandle kh = getKeyHandle(key);
        final com.peldevo.shaded.com.rsa.crypto.SecureRandom rsaRandom =
                RandomFactory.create(secureRandom, this.provider);

        try {
            // Only mode 1 reaches this dispatch, which covers both ENCRYPT_MODE and WRAP_MODE.
            if (this.opMode == javax.crypto.Cipher.ENCRYPT_MODE) {
                OperationDispatcher.dispatchSecretKey(3,
                        this.cryptoModule, kh.getKey());
            }
            this.algParams = createAlgParams(key, paramSpec, rsaRandom);

            // Module exceptions from parameter building and init are converted to their
            // java.security counterparts, keeping the message.
            this.cipher.init(this.opMode, kh.getKey(),
                    this.algParams, rsaRandom);
        } catch (InvalidAlgorithmParameterException e) {
            throw new java.security.InvalidAlgorithmParameterException(
                    e.getMessage());
        } catch (com.peldevo.shaded.com.rsa.crypto.InvalidKeyException e) {
            throw new InvalidKeyException(e.getMessage());
        } finally {
            // Clears the key handle whether init succeeded or threw.
            kh.clearKey();
        }
    }

    /**
     * Name passed to the module or CipherFactory when engineInit creates the cipher.
     */
    abstract String getTransformation();

    void checkKeyAlgorithm(Key key) throws InvalidKeyException {
        // As in engineGetKeySize, the key's algorithm must appear inside
        // this cipher's name.
        if (key == null || !this.algorithmName.contains(key.getAlgorithm())) {
            // A null key and a name mismatch give the same message.
            throw new InvalidKeyException(INVALID_KEY_MSG);
        }
    }

    // Encrypt and wrap map to mode 1, everything else to mode 2
    static int toCipherMode(int opmode) {
        // Example: DECRYPT_MODE (2) and UNWRAP_MODE (4) both give 2, while ENCRYPT_MODE (1) and
        // WRAP_MODE (3) give 1.
        int mode = 2;

        if ((opmode == javax.crypto.Cipher.ENCRYPT_MODE)
                || (opmode == javax.crypto.Cipher.WRAP_MODE)) {
            mode = 1;
        }
        return mode;
    }

    /**
     * Builds the handle from the key's own algorithm name; PBE subclasses override this to derive
     * it from a password.
     */
    SecretKeyHandle getKeyHandle(Key key) throws InvalidKeyException {
        return SecretKeyHandle.fromKeyWithAlgorithm(key, key.getAlgorithm(),
                this.provider, this.providerList, this.cryptoModule);
    }

    @Override
    public abstract void engineSetPadding(String padding) throws NoSuchPaddingException;

    @Override
    public abstract void engineSetMode(String mode) throws NoSuchAlgorithmException;

    /**
     * Initialises with no parameter spec, so createAlgParams must supply defaults; a parameter
     * failure is wrapped as InvalidKeyException.
     */
    @Override
    public void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (java.security.InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    public abstract void engineInit(int opmode, final Key key,
            final AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException,
            java.security.InvalidAlgorithmParameterException;

    /**
     * Hands the current cipher, possibly null, to Zeroizer.INSTANCE.release; engineInit calls this
     * when given a CipherParamsSpec.
     */
    public void releaseCipher() {
        Zeroizer.INSTANCE.release(this.cipher);
    }
}
