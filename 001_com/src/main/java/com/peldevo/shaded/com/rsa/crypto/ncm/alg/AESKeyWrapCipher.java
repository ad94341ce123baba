/*
 * Wraps and unwraps keys with AES by buffering every byte given to update and passing the whole
 * buffer to the native module in one call at doFinal. init checks the mode and key, takes its own
 * SecretKeyImpl, creates a native object for the key's bit size (128, 192 or 256) if needed, and
 * initializes it with an optional IV. update, doFinal and reInit need a successful init first. The
 * buffer, key, IV and native handle are shared state that reset, clearSensitiveData and clone keep
 * consistent, and the buffered input is zeroed after every doFinal.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

import java.util.Arrays;

/*
 * Cipher algorithm for RFC3394 key wrapping using AES.
 */
public class AESKeyWrapCipher extends CCMECryptoObject implements Cipher {
    private static final String notInitializedMessage = "Key wrap cipher not initialized";
    private static final String nativeErrorPrefix = "Native crypto module error: ";
    /**
     * Wrapping works on 8-byte units: getOutputSize rounds to this size, then adds one unit when
     * wrapping or removes one when unwrapping.
     */
    private static final int blockSize = 8;

    private static final String AES_128_KW_NAME = "AES_128_KW";
    private static final String AES_192_KW_NAME = "AES_192_KW";
    private static final String AES_256_KW_NAME = "AES_256_KW";

    private static final int KEY_SIZE_128 = 128;

    private static final int DEFAULT_BUFFER_SIZE = 64;

    /**
     * Bit size that the native object was created for. The initial 0 matches no valid size, so the
     * first init always creates the native object.
     */
    int keySize;
    private boolean initialized;
    private int algId;
    private boolean encrypt;
    /**
     * Holds all input passed to update until doFinal. It starts at 64 bytes and is grown by
     * doubling in ensureCapacity.
     */
    private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    private int bufferLen;
    private byte[] iv;

    private SecretKeyImpl key;


    public AESKeyWrapCipher(com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl cm) {
        super(cm);

        // Only checks that the 128-bit variant is supported. The native object itself is created
        // later, in ensureKeySize during init.
        final String algName = getKeyAlgName(KEY_SIZE_128);
        final int algId = CCMEAlgorithmIdentifier.getAlgId(algName);
        verifyAlgorithmIsSupported(cryptoModule.getCryptoContext(), algId);
    }


    /**
     * Maps a key size in bits to the native algorithm name, for example 192 to AES_192_KW. Any
     * other size, such as 64, throws InvalidKeyException.
     */
    private String getKeyAlgName(int size) {
        switch (size) {
            case KEY_SIZE_128:
                return AES_128_KW_NAME;
            case 192:
                return AES_192_KW_NAME;
            case 256:
                return AES_256_KW_NAME;
            default:
                throw new InvalidKeyException("Invalid AES key size: " + size
                        + " bits");
        }
    }


    /**
     * Converts SecretKey to SecretKeyImpl. The copied key data is zeroed
     * before returning.
     * 
     * @param obj SecretKey to convert
     * @return SecretKeyImpl
     * @throws InvalidKeyException
     */
    private SecretKeyImpl toSecretKeyImpl(SecretKey obj) throws InvalidKeyException {
        byte[] keyData = obj.getKeyData();
        try {
            return (SecretKeyImpl) cryptoModule.getKeyBuilder().newSecretKey(
                    keyData, 0, keyData.length, obj.getAlg());
        } finally {
            Arrays.fill(keyData, (byte) 0);
        }
    }


    @Override
    public final void init(int opmode, Key key, AlgorithmParams params,
            SecureRandom random) throws InvalidAlgorithmParameterException,
            InvalidKeyException {

        if (opmode != ENCRYPT_MODE && opmode != DECRYPT_MODE) {
            throw new IllegalArgumentException("Invalid opmode");
        }
        if (key == null) {
            throw new InvalidKeyException("key is null");
        }
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Invalid key type");
        }

        final SecretKeyImpl skey;
        if (!(key instanceof SecretKeyImpl)) {
            skey = toSecretKeyImpl((SecretKey) key);
        } else {
            // The cipher keeps its own object so it can clear that object on failure or in
            // clearSensitiveData.
            skey = (SecretKeyImpl) key.clone();
        }

        encrypt = (opmode == ENCRYPT_MODE);
        // initialized stays false until every step below succeeds, so a failed init leaves the
        // cipher unusable rather than half-configured.
        initialized = false;

        boolean success = false;

        try {
            // Discards and zeroes any input buffered under the previous init, then clears the
            // previous key.
            reset();
            if (this.key != null) {
                this.key.clearSensitiveData();
                this.key = null;
            }

            // Must run before initKey because initNative needs a native object created for this
            // key size.
            ensureKeySize(skey.getKeySize());
            initKey(skey, (AlgInputParams) params);

            success = true;
        } finally {
            // On failure the new key is cleared. The old key was already cleared in the try block,
            // so the cipher ends with no key.
            if (success) {
                this.key = skey;
                initialized = true;
            } else {
                skey.clearSensitiveData();
            }
        }
    }


    private void ensureKeySize(int keySize) {
        if (keySize != this.keySize) {
            // keySize is set to 0 before freeing, so an exception from getKeyAlgName or
            // createObject leaves no recorded size, and a later init with the same size recreates
            // the object instead of skipping it.
            this.keySize = 0;

            freeObject();

            final String algName = getKeyAlgName(keySize);
            algId = CCMEAlgorithmIdentifier.getAlgId(algName);
            createObject(cryptoModule.getCryptoContext(),
                    cryptoModule.getConfigBytes(), algId);

            this.keySize = keySize;
        }
    }


    @Override
    public final void reInit(AlgorithmParams params) {
        checkInitialized();

        // Keeps the current key and direction and only applies the new parameters, such as a
        // different IV.
        initKey(key, (AlgInputParams) params);
    }


    /**
     * @throws IllegalStateException if not initialized.
     */
    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException(notInitializedMessage);
        }
    }


    /**
     * @param key The secret key for this cipher.
     * @param params An optional AlgInputParams object
     * @throws InvalidAlgorithmParameterException if the native crypto module
     *             rejects the initialization.
     * @throws NullPointerException if key is null.
     */
    private void initKey(SecretKeyImpl key, AlgInputParams params) {
        // The IV comes from the "iv" entry. Null params, or a missing entry, send no IV to the
        // native init.
        byte[] iv = (params == null) ? (null) : ((byte[]) params.get("iv"));

        try {
            // Holds the key's lock during native initialization; clone locks the key the same way.
            synchronized (key) {
                initNative(encrypt, key, iv);
            }
        } catch (CCMEException e) {
            throw new InvalidAlgorithmParameterException(nativeErrorPrefix
                    + e.getMessage());
        }

        // A copy is kept so clone can reinitialize a duplicate. Without a new IV, the old copy is
        // zeroed and dropped.
        if (iv != null) {
            this.iv = iv.clone();
        } else if (this.iv != null) {
            Arrays.fill(this.iv, (byte) 0);
            this.iv = null;
        }
    }


    @Override
    public int update(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) {
        checkInitialized();

        if (inputLen < 0) {
            throw new IllegalArgumentException("negative inputLen parameter");
        }

        // Input is only buffered here and 0 is returned, because all output appears at doFinal. A
        // null input still goes through the state and length checks.
        if (input != null) {
            ensureCapacity(bufferLen + inputLen);
            System.arraycopy(input, inputOffset, buffer, bufferLen, inputLen);
            bufferLen += inputLen;
        }
        return 0;
    }


    /**
     * Not implemented for AESKeyWrapCipher.
     * 
     * @throws UnsupportedOperationException
     */
    @Override
    public void updateAAD(byte[] aad, int aadInOff, int aadInLen) {
        throw new UnsupportedOperationException();
    }


    @Override
    public int doFinal(byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset) throws BadPaddingException,
            IllegalBlockSizeException {
        int updateLen = update(input, inputOffset, inputLen, output,
                outputOffset);
        // update always returns 0, so the result is written at outputOffset and the total equals
        // what the two-argument doFinal returns.
        return updateLen + doFinal(output, outputOffset + updateLen);
    }


    @Override
    public int doFinal(byte[] output, int outputOffset)
            throws BadPaddingException, IllegalBlockSizeException {
        checkInitialized();

        // An empty buffer is rejected before calling native code.
        if (bufferLen == 0) {
            throw new InvalidAlgorithmParameterException("Invalid input length");
        }

        try {
            // The whole buffer goes to native code in one call, since wrapping needs the complete
            // key data.
            return doWrapUnwrap(encrypt, buffer, 0, bufferLen, output,
                    outputOffset);
        } catch (CCMEException e) {
            handleError(e);
            // The following line will only execute if handleError(e) returns,
            // which currently can only occur if an exception is unmapped.
            throw e;
        } finally {
            // Runs on success and failure alike, zeroing the buffered input. The key and IV
            // remain, so another message can follow without calling init again.
            reset();
        }
    }


    @Override
    public int getBlockSize() {
        return blockSize;
    }


    @Override
    public AlgorithmParams getAlgorithmParams() {
        return null;
    }


    @Override
    public int getOutputSize(int inputLen) {
        // Worked examples with nothing buffered: wrapping 20 bytes gives (20+7)/8*8 = 24, plus 8,
        // so 32. Unwrapping 24 bytes gives 24 minus 8, so 16. Unwrapping 8 bytes stays 8 because
        // the subtraction only applies above one block.
        int size = (inputLen + bufferLen + blockSize - 1) / blockSize
                * blockSize;
        if (encrypt) {
            size += blockSize;
        } else if (size > blockSize) {
            size -= blockSize;
        }
        return size;
    }


    @Override
    public String getAlg() {
        return "AESKeyWrapRFC3394";
    }


    @Override
    public final int getMaxInputLen() {
        return -1;
    }


    /**
     * Maps native error codes to the matching exceptions.
     * 
     * @param e
     *            The error returned by the native crypto module
     */
    private void handleError(CCMEException e) {
        // Codes not listed here return normally, and doFinal then rethrows the original
        // CCMEException. For code 10022 the native message is kept when wrapping but replaced by a
        // fixed text when unwrapping.
        switch (e.getErrorCode()) {
            case 10013:
                throw new IllegalStateException(notInitializedMessage, e);
            case 10023:
                throw new InvalidAlgorithmParameterException(
                        "Invalid input length");
            case 10022:
                String msg = (encrypt) ? (e.getMessage())
                        : ("Invalid wrapped key data");
                throw new IllegalBlockSizeException(msg);
        }
    }


    @Override
    protected void dupObject(CCMECryptoObject obj) {
        AESKeyWrapCipher dupObj = (AESKeyWrapCipher) obj;
        // The duplicate gets a new native object with the same algId only if this cipher already
        // has one.
        if (!isHandleNull()) {
            dupObj.createObject(cryptoModule.getCryptoContext(),
                    cryptoModule.getConfigBytes(), algId);
        }
    }


    @Override
    public void clearSensitiveData() {
        reset();
        // reset has zeroed the used part of the buffer; swapping in a default-size array also
        // drops any grown buffer.
        buffer = new byte[DEFAULT_BUFFER_SIZE];

        if (iv != null) {
            Arrays.fill(iv, (byte) 0);
            iv = null;
        }
        if (key != null) {
            key.clearSensitiveData();
            key = null;
        }

        super.clearSensitiveData();
    }


    @Override
    public Object clone() {
        AESKeyWrapCipher o = (AESKeyWrapCipher) super.clone();
        if (key != null) {
            if (!isHandleNull()) {
                synchronized (key) {
                    // The clone's native object is initialized with this cipher's key, direction
                    // and IV while holding the key's lock, like initKey.
                    o.initNative(encrypt, key, iv);
                }
            }
            o.key = (SecretKeyImpl) key.clone();
        }
        // Buffered input is copied only when present; otherwise the clone starts with a fresh
        // default-size buffer.
        if (bufferLen > 0) {
            o.buffer = buffer.clone();
        } else {
            o.buffer = new byte[DEFAULT_BUFFER_SIZE];
        }
        if (iv != null) {
            o.iv = iv.clone();
        }
        return o;
    }


    @Override
    public boolean isSensitiveDataCleared() {
        return key == null && super.isSensitiveDataCleared();
    }


    private void reset() {
        zeroBuffer();
        bufferLen = 0;
    }


    private void zeroBuffer() {
        Arrays.fill(buffer, 0, bufferLen, (byte) 0);
    }


    private void ensureCapacity(int minCapacity) {
        int curLen = buffer.length;
        if (minCapacity > curLen) {
            int newLen = curLen * 2;
            // Doubles until the size fits. For example, with a 64-byte buffer, 60 bytes buffered
            // and 100 more bytes coming, the minimum is 160, which gives 128 and then 256.
            while (newLen < minCapacity) {
                newLen = newLen * 2;
            }
            byte[] newBuf = new byte[newLen];
            System.arraycopy(buffer, 0, newBuf, 0, bufferLen);
            // Zeroes the used range of the old buffer before it is replaced, so no copy of the
            // input is left in the discarded array.
            zeroBuffer();
            buffer = newBuf;
        }
    }


    private native void createObject(CCMECryptoContext cryptoContext,
            byte[] config, int algId) throws CCMEException;

    private static native void verifyAlgorithmIsSupported(
            CCMECryptoContext cryptoContext, int algId) throws CCMEException;

    private native void initNative(boolean encrypt, SecretKeyImpl key, byte[] iv)
            throws CCMEException;

    private native int doWrapUnwrap(boolean encrypt, byte[] input,
            int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws CCMEException;
}
