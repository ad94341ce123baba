/*
 * Encrypts and decrypts with ECIES through a native object whose algorithm is picked by parsing
 * the slash-separated transformation name in the constructor. init checks the key against the
 * direction, takes optional shared-data parameters and initialises the native side. update only
 * collects bytes in an in-memory buffer, and doFinal passes the whole buffer to native code in one
 * call and then empties it, so one message is produced per doFinal. The shared data and buffered
 * input are carried into copies by dupObject and zeroed by clearSensitiveData.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.AbstractECKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.ECPrivateKeyImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.ECPublicKeyImpl;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ECIESCipher extends AbstractAsymmCipher {
    /**
     * Holds every byte passed to update since the last init, reInit or doFinal; stays null until
     * the first non-empty update.
     */
    ByteArrayOutputStream buffer = null;
    /**
     * Optional shared-data values from the init parameters, passed to initNative on every
     * (re)initialisation; null when not supplied.
     */
    byte[] sharedData1;
    byte[] sharedData2;

    public ECIESCipher(CryptoModuleImpl cryptoModuleImpl, String algName) {
        super(cryptoModuleImpl, algName);
        // keyLength receives the native algorithm identifier for the mapped name, not a length,
        // and that identifier is reused when dupObject creates the copy's native object.
        transformation = mapAlgorithmName(this.algName);
        keyLength = CCMEAlgorithmIdentifier.getAlgId(transformation);
        createObject(this.cryptoModule.getCryptoContext(), this.cryptoModule.getConfigBytes(), keyLength);
    }

    @Override
    public int getMaxInputLen() {
        return -1;
    }

    @Override
    public void init(int opMode, Key key, AlgorithmParams params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException  {
        // The mode must be set first because loadKey reads encrypt to decide which key class is
        // acceptable.
        setEncrypt(opMode);
        loadKey(key);
        loadParams(params);
        setRandom(random);
        initNative(encrypt, this.key, this.random, this.sharedData1, this.sharedData2);
        // Discards input buffered under a previous initialisation so it cannot leak into the new
        // message.
        if (this.buffer != null) {
            this.buffer.reset();
        }
        this.initialized = true;
    }

    @Override
    public int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        ensureInitialized();
        // Null or non-positive lengths are ignored and create no buffer.
        if (input == null || inputLen <= 0) {
            return 0;
        }
        if (this.buffer == null) {
            this.buffer = new ByteArrayOutputStream(inputLen);
        }
        // Input is only buffered; all processing happens in doFinal.
        this.buffer.write(input, inputOffset, inputLen);
        // Nothing is produced until doFinal, so no output bytes are ever reported here.
        return 0;
    }

    @Override
    public int getOutputSize(int inputLen) {
        ensureInitialized();
        // Sizes the result for the buffered bytes plus the new input; for example, 10 buffered
        // bytes and a 5-byte input ask the native side about 15 bytes.
        int len = inputLen + ((this.buffer != null) ? this.buffer.size() : 0);
        // A negative answer from native code is reported as 0.
        return Math.max(0, getOutputSizeNative(this.encrypt, len));
    }

    @Override
    public int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws BadPaddingException, IllegalBlockSizeException {
        // The final chunk joins the buffer first so the whole message goes to native code in one
        // call.
        update(input, inputOffset, inputLen, output, outputOffset);
        return doFinal(output, outputOffset);
    }

    @Override
    public int doFinal(byte[] output, int outputOffset) throws BadPaddingException, IllegalBlockSizeException {
        ensureInitialized();
        // With nothing buffered, native code is not called and 0 bytes are reported.
        if (this.buffer == null || this.buffer.size() <= 0) {
            return 0;
        }
        int result = doFinalNative(this.encrypt, this.buffer.toByteArray(), 0, this.buffer.size(), output,
            outputOffset);
        // The buffer is emptied only after the native call returns, ready for the next message
        // under the same key.
        this.buffer.reset();
        return result;
    }

    @Override
    public AlgorithmParams getAlgorithmParams() {
        // Returns null when no shared data was supplied; otherwise only the entries that are set
        // are placed in the result.
        if (this.sharedData1 == null && this.sharedData2 == null) {
            return null;
        }
        AlgInputParams params = new AlgInputParamsImpl(this.cryptoModule);
        if (this.sharedData1 != null) {
            params.set("sharedData1", this.sharedData1);
        }
        if (this.sharedData2 != null) {
            params.set("sharedData2", this.sharedData2);
        }
        return params;
    }

    @Override
    public int getBlockSize() {
        return 0;
    }

    @Override
    public void reInit(AlgorithmParams params) {
        ensureInitialized();
        loadParams(params);
        initNative(this.encrypt, this.key, this.random, this.sharedData1, this.sharedData2);
        if (this.buffer != null) {
            this.buffer.reset();
        }
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        if (this.buffer != null) {
            // reset only rewinds the count, so the stream's backing array is overwritten with the
            // same number of zeros before the second reset empties it.
            byte[] zeros = new byte[this.buffer.size()];
            Arrays.fill(zeros, (byte)0);
            this.buffer.reset();
            this.buffer.write(zeros, 0, zeros.length);
            this.buffer.reset();
        }
        if (this.sharedData1 != null) {
            Arrays.fill(this.sharedData1, (byte)0);
            this.sharedData1 = null;
        }
        if (this.sharedData2 != null) {
            Arrays.fill(this.sharedData2, (byte)0);
            this.sharedData2 = null;
        }
    }

    @Override
    protected void dupObject(CCMECryptoObject cObj) {
        super.dupObject(cObj);
        // Once the source has been cleared, the copy gets only what the superclass duplicated.
        if (isSensitiveDataCleared()) {
            return;
        }
        ECIESCipher other = (ECIESCipher)cObj;
        // The copy needs its own native object, built from the same algorithm identifier held in
        // keyLength.
        other.createObject(this.cryptoModule.getCryptoContext(), this.cryptoModule.getConfigBytes(), this.keyLength);
        if (this.buffer != null) {
            other.buffer = new ByteArrayOutputStream(this.buffer.size());
            other.buffer.write(this.buffer.toByteArray(), 0, this.buffer.size());
        }
        if (this.sharedData1 != null) {
            other.sharedData1 = this.sharedData1.clone();
        }
        if (this.sharedData2 != null) {
            other.sharedData2 = this.sharedData2.clone();
        }
        if (this.initialized) {
            // The copy is initialised natively only when the source was, using the copy's own
            // mode, key, random and cloned shared data.
            other.initNative(other.encrypt, other.key, other.random, other.sharedData1, other.sharedData2);
        }
    }

    private void loadKey(Key key) {
        // Only native EC keys are accepted; encryption then needs the public implementation and
        // decryption the private one.
        if (!(key instanceof AbstractECKey)) {
            throw new InvalidKeyException("Not a native EC key.");
        }
        if ((this.encrypt && !(key instanceof com.peldevo.shaded.com.rsa.crypto.ncm.key.ECPublicKeyImpl))
                || (!this.encrypt && !(key instanceof com.peldevo.shaded.com.rsa.crypto.ncm.key.ECPrivateKeyImpl))) {
            throw new InvalidKeyException("Wrong key type.");
        }
        // The previously held key is cleared before a clone of the new one replaces it, so the
        // caller's key object is not kept.
        clearKey();
        this.key = (CCMEAsymmetricKey)key.clone();
    }

    private void loadParams(AlgorithmParams params) {
        // Null leaves the stored shared data unchanged; any other non-AlgInputParams value is
        // rejected.
        if (params == null) return;
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Invalid ECIES cipher initialization parameters");
        }
        AlgInputParams aip = (AlgInputParams)params;
        // Each entry is read with a null default, so an entry missing from the supplied parameters
        // sets its field to null.
        this.sharedData1 = AlgParamUtil.getBytesParamCopy(aip, "sharedData1", null);
        this.sharedData2 = AlgParamUtil.getBytesParamCopy(aip, "sharedData2", null);
    }

    // Maps a slash-separated transformation name to the native ECIES algorithm name.
    private static String mapAlgorithmName(String javaAlgName) {
        // The first part is never checked; for example "ECIES/AES/SHA256/SHA256/ECDHC/128" splits
        // into 6 parts and maps to ECIES_AES_128_HMAC_SHA256.
        String[] algMicros = javaAlgName.split("/");
        String nativeTrans = null;
        // The five-part form is accepted only for XOR with SHA1 and ECDHC, and it takes no
        // key-size part.
        if (algMicros.length == 5 && "XOR".equalsIgnoreCase(algMicros[1])
                && "SHA1".equalsIgnoreCase(algMicros[2]) && "SHA1".equalsIgnoreCase(algMicros[3])
                && "ECDHC".equalsIgnoreCase(algMicros[4])) {
            nativeTrans = "ECIES_XOR_HMAC_SHA1";
        } else if (algMicros.length == 6 && "DESede".equalsIgnoreCase(algMicros[1])
                && "SHA224".equalsIgnoreCase(algMicros[2]) && "SHA224".equalsIgnoreCase(algMicros[3])
                && "ECDHC".equalsIgnoreCase(algMicros[4]) && 192 == Integer.parseInt(algMicros[5])) {
            nativeTrans = "ECIES_3DES_EDE_HMAC_SHA224";
        } else if (algMicros.length == 6 && "AES".equalsIgnoreCase(algMicros[1])
                && "ECDHC".equalsIgnoreCase(algMicros[4])) {
            if ("SHA256".equalsIgnoreCase(algMicros[2]) && "SHA256".equalsIgnoreCase(algMicros[3])
                    && 128 == Integer.parseInt(algMicros[5])) {
                nativeTrans = "ECIES_AES_128_HMAC_SHA256";
            } else if ("SHA384".equalsIgnoreCase(algMicros[2]) && "SHA384".equalsIgnoreCase(algMicros[3])
                    && 192 == Integer.parseInt(algMicros[5])) {
                nativeTrans = "ECIES_AES_192_HMAC_SHA384";
            } else if ("SHA512".equalsIgnoreCase(algMicros[2]) && "SHA512".equalsIgnoreCase(algMicros[3])
                    && 256 == Integer.parseInt(algMicros[5])) {
                nativeTrans = "ECIES_AES_256_HMAC_SHA512";
            }
        }
        if (nativeTrans == null) {
            throw new NoSuchAlgorithmException("This functionality is not supported by the native module. "
                + javaAlgName);
        }
        return nativeTrans;
    }

    /**
     * The third argument receives the stored random object.
     */
    protected native void initNative(boolean paramBoolean, CCMEAsymmetricKey paramCCMEAsymmetricKey,
        CCMECryptoObject paramCCMECryptoObject, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2);

    private native void createObject(CCMECryptoContext paramCCMECryptoContext, byte[] paramArrayOfByte, int paramInt);
}
