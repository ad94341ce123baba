/*
 * Wraps an RC5 block engine chosen by word size. init takes the raw key bytes from a SecretKey and
 * checks their length. It then applies word size, version and rounds from the parameters, or the
 * defaults when none are given, builds a new engine through createEngine, and passes it the key.
 * The key bytes are zeroed afterwards. Each update or doFinal call processes exactly one block of
 * blockSize bytes through the engine and returns blockSize. The parameters must be applied before
 * the key is set, because setAlgorithmParams replaces the engine.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

public final class RC5Cipher implements SymmetricCipher {

    public static final int MIN_KEY_BITS = 0;
    public static final int MAX_KEY_BITS = 2040; // 255 bytes
    public static final int DEFAULT_WORD_SIZE = 32;
    public static final int DEFAULT_ROUNDS = 12;
    public static final int DEFAULT_VERSION = 0x10;

    private int wordSize = DEFAULT_WORD_SIZE;
    /**
     * A block is two words, given in bytes: 32-bit words make an 8-byte block and 64-bit words a
     * 16-byte block.
     */
    private int blockSize = 2 * (wordSize / 8);
    private int rounds = DEFAULT_ROUNDS;
    private int version = DEFAULT_VERSION;

    private BlockCipherBase engine;
    private Key key;

    @Override
    public void init(int mode, Key key, AlgorithmParams params) throws InvalidKeyException {
        // A key that is not a SecretKey fails here with ClassCastException.
        byte[] keyData = ((SecretKey) key).getKeyData();

        // Keys longer than 255 bytes are rejected, while an empty key passes, since the minimum is
        // 0 bits.
        if (keyData.length < 0 || keyData.length * 8 > MAX_KEY_BITS) {
            throw new InvalidKeyException("Expected key size from " + MIN_KEY_BITS + " to " + MAX_KEY_BITS + " bits for RC5");
        }

        this.key = key;
        // This must come before engine.setKey, because it creates a new engine; setting the key
        // first would leave the key on the engine that is thrown away.
        setAlgorithmParams(params);
        engine.setKey(keyData);
        SensitiveDataClearer.clearBytes(keyData);
    }

    @Override
    public Object clone() {
        try {
            RC5Cipher ret = (RC5Cipher) super.clone();
            // The engine is copied so that clearing or rekeying the clone does not affect this
            // instance; the key reference stays shared.
            ret.engine = (BlockCipherBase) Cloner.copy(engine);
            return ret;
        } catch (CloneNotSupportedException ex) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }

    @Override
    public int update(byte[] in, int inOff, byte[] out, int outOff) {
        engine.decryptBlock(in, inOff, out, outOff);
        return blockSize;
    }

    @Override
    public int doFinal(byte[] in, int inOff, byte[] out, int outOff) {
        engine.encryptBlock(in, inOff, out, outOff);
        return blockSize;
    }

    @Override
    public void clearSensitiveData() {
        // Word size, version, rounds and block size go back to their defaults and the key
        // reference is dropped. The engine is cleared in place, so init must run again before use.
        wordSize = DEFAULT_WORD_SIZE;
        version = DEFAULT_VERSION;
        blockSize = 2 * (wordSize / 8);
        rounds = DEFAULT_ROUNDS;
        key = null;
        if (engine != null) {
            SensitiveDataClearer.clear(engine);
        }
    }

    BlockCipherBase createEngine(int wordSizeVal, int roundsVal) throws InvalidAlgorithmParameterException {
        // Rounds outside 0..255 are rejected before any engine is built.
        if (roundsVal < 0 || roundsVal > 255) {
            throw new InvalidAlgorithmParameterException("Invalid number of rounds, must be between 0 and 255");
        }

        // Only word sizes 32 and 64 have an engine; any other value throws.
        switch (wordSizeVal) {
            case 32:
                return new Rc5Cipher(roundsVal);
            case 64:
                return new WordBlockCipher(roundsVal);
            default:
                throw new InvalidAlgorithmParameterException("Invalid word size for RC5. Only 32 and 64 are supported");
        }
    }

    public void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        // With null the defaults apply. Parameters of any type other than AlgInputParams leave the
        // earlier values in place.
        if (params == null) {
            wordSize = DEFAULT_WORD_SIZE;
            version = DEFAULT_VERSION;
            rounds = DEFAULT_ROUNDS;
        } else if (params instanceof AlgInputParams) {
            AlgInputParams algParams = (AlgInputParams) params;
            // Each entry is read with its DEFAULT_ constant passed as the fallback value.
            wordSize = AlgParamUtil.getInt(algParams, "wordSize", DEFAULT_WORD_SIZE);
            version = AlgParamUtil.getInt(algParams, "version", DEFAULT_VERSION);
            rounds = AlgParamUtil.getInt(algParams, "rounds", DEFAULT_ROUNDS);
        }
        // blockSize is computed again from the word size just chosen; for example, 64 gives 16.
        blockSize = 2 * (wordSize / 8);
        engine = createEngine(wordSize, rounds);
    }

    @Override
    public String getAlg() {
        return "RC5";
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public void reInit(AlgorithmParams params) {
        // Null does nothing. Otherwise init runs again with mode 1 and the stored key, which
        // reapplies the new parameters and builds a fresh engine.
        if (params != null) {
            init(1, key, params);
        }
    }

}
