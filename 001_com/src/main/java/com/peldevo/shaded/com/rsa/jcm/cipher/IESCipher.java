package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Holds the key-agreement state shared by the encrypt and decrypt subclasses. Encryption derives
 * the shared secret at init from a fresh ephemeral key pair. Decryption derives it only after
 * bufferKey has collected the peer's encoded ephemeral point from the input.
 */
abstract class IESCipher extends AbstractCryptoService implements Cipher, KeyEngine {
    private static final String NOT_INITIALIZED_MSG = "Object not initialized.";

    Key key;

    // is the engine ready to encrypt or decrypt?
    boolean ready;

    // is the engine decrypting
    boolean decrypting;

    // the RNG
    SecureRandom random;

    // the ephemeral public key buffer
    byte[] ephemeralPublic;

    // the size of the buffered ephemeral key
    int bufferedLen;

    // the shared secret
    byte[] sharedSecret;

    // the length of the shared secret
    int secretLen;

    // the key agreement algorithm
    KeyAgreement keyAgreement;

    // the KDF shared data
    byte[] sharedData1;

    // the second shared data value
    byte[] sharedData2;

    // the KA key parameters
    ECParamsImpl keyParams;

    Hmac cipherParams;

    // the initialization vector
    byte[] iv;

    int bufferPos;

    // the counter, starting at 1
    int counter = 1;

    int state;

    // whether the shared secret has been computed
    boolean secretReady;

    // the digest used by the KDF
    MessageDigest digest;

    IESCipher(CryptoContext2 params) {
        super(params);
    }

    abstract int encryptUpdate(byte[] in, int inoffset, int inLength, byte[] out, int outoffset)
            throws CryptoException;

    abstract int decryptUpdate(byte[] in, int inoffset, int inLength, byte[] out, int outoffset)
            throws CryptoException;

    abstract int encryptFinal(byte[] out, int outoffset) throws CryptoException;

    abstract int decryptFinal(byte[] out, int outoffset) throws CryptoException;

    /**
     * Updates the message data and places cipher data in an output buffer.
     * 
     * @param in - the input byte array
     * @param offset - the array offset
     * @param len - the length of the array to encrypt or decrypt
     * @param out - the output byte array
     * @param outOff - the output byte array offset
     * @return The result of the encrypt or decrypt update, or 0 if it failed.
     */
    @Override
    public int update(byte[] in, int offset, int len, byte[] out, int outOff) {
        if (!ready) {
            throw new IllegalStateException(NOT_INITIALIZED_MSG);
        }

        // encrypt/decrypt the block
        try {
            if (decrypting) {
                return this.decryptUpdate(in, offset, len, out, outOff);
            } else {
                return this.encryptUpdate(in, offset, len, out, outOff);
            }
        } catch (CryptoException cfe) {
            // fall through
        }

        // this code is only reached when a CryptoException is thrown
        return 0;
    }

    @Override
    public int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws BadPaddingException,
            IllegalBlockSizeException {
        int written = 0;

        // update for all given input data
        if (in != null) {
            // Bytes from update come first, so the final output starts at outOff + written. A null
            // in skips update.
            written = update(in, inOff, inLen, out, outOff);
        }

        // finish up operation
        return written + doFinal(out, outOff + written);
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws BadPaddingException, IllegalBlockSizeException {
        // make sure engine is initialized
        if (!ready) {
            throw new IllegalStateException(NOT_INITIALIZED_MSG);
        }

        try {
            if (decrypting) {
                return this.decryptFinal(out, outOff);
            } else {
                return this.encryptFinal(out, outOff);
            }
        } catch (CryptoException e) {
            // CryptoException becomes BadPaddingException when decrypting and
            // IllegalBlockSizeException when encrypting, the two checked exceptions doFinal
            // declares.
            if (decrypting) {
                throw new BadPaddingException(e.getMessage());
            } else {
                throw new IllegalBlockSizeException(e.getMessage());
            }
        }
    }

    /**
     * Returns the block length this engine accepts during update operations. This engine accepts input of any size.
     * 
     * @return 0
     */
    @Override
    public int getBlockSize() {
        return 0;
    }

    /**
     * Returns the maximum input length this engine accepts.
     * 
     * @return -1
     */
    @Override
    public int getMaxInputLen() {
        return -1;
    }

    /**
     * Initializes this engine.
     * 
     * @param opmode - 1 to encrypt or 2 to decrypt
     * @param key - the key to initialize with
     * @param algParams - AlgorithmParams object for this cipher
     * @param rng - the random number generator to set for this cipher
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     */
    @Override
    public void init(int opmode, final Key key, AlgorithmParams algParams, SecureRandom rng)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // check mode parameter: 1 encrypts, 2 decrypts
        if (opmode != ENCRYPT_MODE && opmode != DECRYPT_MODE) {
            throw new IllegalArgumentException("Invalid opmode");
        }

        // clear all sensitive data and buffered data
        clearSensitiveData();

        // store PRNG object to use
        setRandom(rng);

        // Order matters here. clearSensitiveData nulls random and the shared data, so setRandom
        // must follow it, and setPublicKey needs random to generate the ephemeral key pair.
        if (opmode == ENCRYPT_MODE) {
            if (key instanceof ECPublicKey) {
                setPublicKey((ECPublicKey) key);
            } else {
                throw new InvalidKeyException("Expected public key of type EC.");
            }
        } else {
            if (key instanceof ECPrivateKey) {
                setPrivateKey((ECPrivateKey) key);
            } else {
                throw new InvalidKeyException("Expected private key of type EC.");
            }
        }

        // A null algParams leaves sharedData1 and sharedData2 null, since clearSensitiveData has
        // already cleared them.
        setAlgorithmParams(algParams);
    }

    /**
     * Updating additional data is not supported in this implementation
     */
    @Override
    public void updateAAD(byte[] src, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPrivateKey(PrivateKey key) throws InvalidKeyException {
        // This is the decryption side. The buffer holds one encoded point of the key's curve and
        // is filled by bufferKey; until then no shared secret exists.
        this.key = key;

        // set the ECParams
        keyParams = (ECParamsImpl) ((ECPrivateKey) key).getParams();

        // initialize KA scheme
        keyAgreement.init(this.key);

        // store buffer for ephemeral that peer generated
        ephemeralPublic = new byte[keyParams.getEcCurve().getEncodedPointLength()];

        // set the flags
        ready = true;
        decrypting = true;
    }

    @Override
    public void setPublicKey(PublicKey key) throws InvalidKeyException {
        this.key = key;

        // set the key and ECParams
        ECPublicKey publicKey = (ECPublicKey) key;

        // This is the encryption side. A fresh ephemeral key pair on the peer's curve is generated
        // on every init, so random must already be set.
        EcKeyPairGenerator generator = new EcKeyPairGenerator(module);

        // initialize the generator with peer's EC params and RNG
        generator.initialize(publicKey.getParams(), random);

        // generate my ephemeral key pair
        KeyPair keyPair = generator.generate(false);
        ECPublicKey puKey = (ECPublicKey) keyPair.getPublic();
        PrivateKey prKey = keyPair.getPrivate();

        // the encoded ephemeral public point
        ephemeralPublic = puKey.getPublicPoint().getEncoded();

        // Only the encoded ephemeral point and the shared secret outlive this call. The key pair,
        // its halves and the generator are cleared in finally, even when key agreement throws.
        try {
            // perform KA with my ephemeral private key and peer's public key
            keyAgreement.init(keyPair.getPrivate());
            keyAgreement.doPhase(publicKey, true);
            sharedSecret = keyAgreement.getSecret();
            secretLen = sharedSecret.length;

            ready = true;
            decrypting = false;
        } finally {
            SensitiveDataClearer.clear(puKey);
            SensitiveDataClearer.clear(prKey);
            SensitiveDataClearer.clear(keyPair);
            SensitiveDataClearer.clear(generator);
        }
    }

    @Override
    public boolean initialized() {
        return ready;
    }

    @Override
    public boolean isReady() {
        // isReady is true only in decrypt mode and isAvailable only in encrypt mode; both are
        // false before init.
        return ready && decrypting;
    }

    @Override
    public boolean isAvailable() {
        return ready && !decrypting;
    }

    @Override
    public void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        // nothing to set
        if (params == null) {
            return;
        }

        // if the params are not an instance of the AlgInputParams object
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }

        // cast the parameters object to an AlgInputParams type
        AlgInputParams ap = (AlgInputParams) params;

        // extract shared data from parameters
        sharedData1 = (byte[]) ap.get("sharedData1");
        // Both values must be byte arrays, or the casts throw ClassCastException.
        sharedData2 = (byte[]) ap.get("sharedData2");
    }

    @Override
    public void setRandom(SecureRandom rng) {
        // simply store the random generator
        random = rng;
    }

    /**
     * Returns the shared data values as parameters, or <code>null</code> if none are set.
     */
    @Override
    public AlgorithmParams getAlgorithmParams() {
        // Return null if there are no shared data values
        if (sharedData1 == null && sharedData2 == null) {
            return null;
        }

        // Build a parameters object from any shared data
        AlgInputParams ap = new AlgInputParamsImpl(module);

        if (sharedData1 != null) {
            ap.set("sharedData1", sharedData1);
        }

        if (sharedData2 != null) {
            ap.set("sharedData2", sharedData2);
        }

        return ap;
    }

    @Override
    public void reInit(AlgorithmParams params) {
        if (!ready) {
            throw new IllegalStateException("Object has not been initialized.");
        }

        // copy parameters since they have to get cleared
        int opmode = (decrypting ? DECRYPT_MODE : ENCRYPT_MODE);
        Key key = this.key;
        AlgorithmParams parameters = params == null ? this.getAlgorithmParams() : params;
        SecureRandom sr = this.random;

        // clear internal buffers and restore default state
        this.resetState();

        // reinitialize engine
        this.init(opmode, key, parameters, sr);
    }

    /**
     * Clears per-operation state only; keys, digest, key agreement, HMAC and shared data survive.
     * counter goes back to 1, matching its initializer.
     */
    void resetState() {
        // clear dependent data
        SensitiveDataClearer.clearBytes(sharedSecret);
        SensitiveDataClearer.clearBytes(iv);
        SensitiveDataClearer.clearBytes(ephemeralPublic);

        counter = 1;
        state = 0;
        bufferedLen = 0;
        secretLen = 0;
        bufferPos = 0;
        ready = false;
        secretReady = false;
    }

    @Override
    public void clearSensitiveData() {
        // reset the settings to ensure the cipher is no longer ready
        resetState();

        // destroy the current stored handles
        SensitiveDataClearer.clear(digest);
        SensitiveDataClearer.clear(keyAgreement);
        SensitiveDataClearer.clear(cipherParams);
        sharedData1 = null;
        sharedData2 = null;
        keyParams = null;
        random = null;
    }

    String describe() {
        // Requires digest, cipherParams and keyAgreement to be set.
        return digest.getAlg() + "/" + StringSplitter.split(cipherParams.getAlg())[1] + "/" + keyAgreement.getAlg();
    }

    @Override
    public Object clone() {
        IESCipher t = (IESCipher) super.clone();

        t.key = (Key) ArrayCopier.cloneObject(key);
        t.ephemeralPublic = ArrayCopier.copyBytes(ephemeralPublic);
        t.sharedSecret = ArrayCopier.copyBytes(sharedSecret);
        t.sharedData1 = ArrayCopier.copyBytes(sharedData1);
        t.sharedData2 = ArrayCopier.copyBytes(sharedData2);
        t.keyParams = keyParams;
        t.iv = ArrayCopier.copyBytes(iv);
        t.keyAgreement = (KeyAgreement) ArrayCopier.cloneObject(keyAgreement);
        t.cipherParams = (Hmac) ArrayCopier.cloneObject(cipherParams);
        t.digest = (MessageDigest) ArrayCopier.cloneObject(digest);

        return t;
    }

    void copyTo(Object other) {
        IESCipher t = (IESCipher) other;

        t.module = module;

        t.key = (Key) ArrayCopier.cloneObject(key);
        t.ready = ready;
        t.decrypting = decrypting;
        // random and keyParams are shared with the copy; the key, buffers and engines are cloned.
        t.random = random;
        t.ephemeralPublic = ArrayCopier.copyBytes(ephemeralPublic);
        t.bufferedLen = bufferedLen;
        t.sharedSecret = ArrayCopier.copyBytes(sharedSecret);
        t.secretLen = secretLen;
        t.sharedData1 = ArrayCopier.copyBytes(sharedData1);
        t.sharedData2 = ArrayCopier.copyBytes(sharedData2);
        t.keyParams = keyParams;
        t.iv = ArrayCopier.copyBytes(iv);
        t.bufferPos = bufferPos;
        t.counter = counter;
        t.state = state;
        t.secretReady = secretReady;
        t.keyAgreement = (KeyAgreement) ArrayCopier.cloneObject(keyAgreement);
        t.cipherParams = (Hmac) ArrayCopier.cloneObject(cipherParams);
        t.digest = (MessageDigest) ArrayCopier.cloneObject(digest);
    }

    /**
     * Derives length bytes from blocks hash(sharedSecret || 4-byte counter || sharedData1),
     * skipping the first baseOffset bytes of output. The counter parameter shadows the field,
     * which stays unchanged. Example with a 32-byte digest, length 40 and baseOffset 8: 48 bytes
     * span 2 blocks with spillover 16. Block 0 keeps bytes 8..31 (24 bytes) and block 1 keeps its
     * first 16, giving 40.
     */
    byte[] kdf(int length, int counter, int baseOffset) {
        byte[] keyBytes = null;

        int spillover = (length + baseOffset) % digest.getDigestSize();
        byte[][] kdfBlocks = new byte[spillover == 0 ? (length + baseOffset) / digest.getDigestSize()
                : (length + baseOffset) / digest.getDigestSize() + 1][];

        try {
            for (int block = 0; block < kdfBlocks.length; block++) {
                kdfBlocks[block] = new byte[digest.getDigestSize()];
                digest.reset();
                digest.update(sharedSecret, 0, secretLen);
                digest.update(ByteUtil.intToBytes(counter++), 0, 4);
                if (sharedData1 != null) {
                    digest.update(sharedData1, 0, sharedData1.length);
                }
                digest.digest(kdfBlocks[block], 0);
            }

            // With one block, bytes baseOffset..baseOffset+length-1 are copied out; with a 32-byte
            // digest, length 10 and baseOffset 5 that is bytes 5..14. When both baseOffset and
            // spillover are 0, the block already has exactly length bytes.
            if (kdfBlocks.length == 1) {
                if (baseOffset > 0 || spillover > 0) {
                    keyBytes = new byte[length];
                    System.arraycopy(kdfBlocks[0], baseOffset, keyBytes, 0, length);
                    kdfBlocks[0] = keyBytes;
                }
            } else {
                if (baseOffset > 0) {
                    keyBytes = new byte[kdfBlocks[0].length - baseOffset];
                    System.arraycopy(kdfBlocks[0], baseOffset, keyBytes, 0, keyBytes.length);
                    kdfBlocks[0] = keyBytes;
                }
                if (spillover > 0) {
                    keyBytes = new byte[spillover];
                    System.arraycopy(kdfBlocks[kdfBlocks.length - 1], 0, keyBytes, 0, keyBytes.length);
                    kdfBlocks[kdfBlocks.length - 1] = keyBytes;
                }
            }
            // The trimmed blocks total exactly length bytes. Length 0 with baseOffset 0 allocates
            // no blocks and returns an empty array.
            keyBytes = new byte[length];
            for (int i = 0, pos = 0; i < kdfBlocks.length; i++) {
                System.arraycopy(kdfBlocks[i], 0, keyBytes, pos, kdfBlocks[i].length);
                pos += kdfBlocks[i].length;
            }
            return keyBytes;
        } finally {
            SensitiveDataClearer.clearByteRows(kdfBlocks);
        }
    }

    /**
     * Collects the peer's encoded ephemeral point, which may arrive split across calls. While it
     * is incomplete, len bytes are stored and 0 is returned. Once complete, the result is the
     * number of bytes taken from this call, but only if the point is on the curve and key
     * agreement succeeds; otherwise 0. Example: a 65-byte point with 60 buffered and 10 bytes in
     * uses 5 and returns 5.
     */
    int bufferKey(byte[] in, int inOff, int len) {
        // still buffering key if peer has not sent all bytes
        if (len < ephemeralPublic.length - bufferedLen) {
            System.arraycopy(in, inOff, ephemeralPublic, bufferedLen, len);
            bufferedLen += len;
        } else {
            // copy the remaining bytes into the buffer
            System.arraycopy(in, inOff, ephemeralPublic, bufferedLen, ephemeralPublic.length - bufferedLen);

            // buffer complete, now construct and validate the key
            ECPublicKey pubKey = new ECPublicKeyImpl2(module, new GroupElement(new EcPoint(keyParams.getEcCurve(), ephemeralPublic, 0,
                    ephemeralPublic.length)), keyParams);

            // check the buffered ephemeral key
            if (!((GroupElement) pubKey.getPublicPoint()).isOnCurve()) {
                // An off-curve point is rejected before key agreement runs.
                pubKey.clearSensitiveData();
                return 0;
            }

            try {
                // perform KA with my private key and peer's ephemeral key
                keyAgreement.doPhase(pubKey, true);
                sharedSecret = keyAgreement.getSecret();
                secretLen = sharedSecret.length;
                secretReady = true;
                // the key bytes used = the full ephemeral key length minus the cached total
                return ephemeralPublic.length - bufferedLen;
            } catch (InvalidKeyException ike) {
                // fall through
            } finally {
                pubKey.clearSensitiveData();
            }
        }

        // key still incomplete, or the shared secret was not computed
        return 0;
    }
}
