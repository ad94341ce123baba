/*
 * Triple DES built from three DesCipher instances applied in turn to each 8-byte block. init
 * splits a 24-, 16- or 8-byte secret key into three DES keys and sets each cipher's mode and key
 * from the operation. update and doFinal then push one block through cipher1, cipher2 and cipher3
 * using two shared scratch buffers. init has to run before either of them, and again after
 * clearSensitiveData, because the ciphers are created in init and nulled on clearing.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Implementation of the Triple DES cipher.
 */
public final class TripleDesCipher implements SymmetricCipher {
    /** The triple DES block size in bytes. */
    public static final int BLOCK_SIZE = 8;

    /**
     * Scratch buffers carry a block between stages; every call reuses them, so one instance must
     * not process two blocks at once.
     */
    private byte[] inBuffer;
    private byte[] outBuffer;

    private DesCipher cipher1;
    private DesCipher cipher2;
    private DesCipher cipher3;

    /**
     * Kept so the next init can clear them before replacing them.
     */
    private SecretKey key1;
    private SecretKey key2;
    private SecretKey key3;

    /**
     * Creates a new, uninitialized object of this class.
     */
    public TripleDesCipher() {
        inBuffer = new byte[BLOCK_SIZE];
        outBuffer = new byte[BLOCK_SIZE];
    }

     @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

     @Override
    public void init(final int operation, final Key key, final AlgorithmParams params)
        throws InvalidKeyException {
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Key invalid for algorithm.");
        }

        // Created only when absent, so a reused instance keeps its ciphers, while init rebuilds
        // any that clearSensitiveData set to null.
        if (cipher1 == null) {
            cipher1 = new DesCipher();
        }

        if (cipher2 == null) {
            cipher2 = new DesCipher();
        }

        if (cipher3 == null) {
            cipher3 = new DesCipher();
        }

        // Clear old key data before overwriting the old keys
        SensitiveDataClearer.clear(key1);
        SensitiveDataClearer.clear(key2);
        SensitiveDataClearer.clear(key3);

        final byte[] rawKey = ((SecretKey) key).getKeyData();

        // Offsets are in bytes: 24 bytes give three distinct keys at 0, 8 and 16; 16 bytes reuse
        // bytes 0-7 for key3, so key1 equals key3; 8 bytes use one key for all three stages. Any
        // other length is rejected.
        switch (rawKey.length) {
        case 24: // three-key triple DES
            key1 = new SecretKeyImpl2(null, rawKey, 0, 8, "DES");
            key2 = new SecretKeyImpl2(null, rawKey, 8, 8, "DES");
            key3 = new SecretKeyImpl2(null, rawKey, 16, 8, "DES");
            break;
        case 16: // two-key triple DES
            key1 = new SecretKeyImpl2(null, rawKey, 0, 8, "DES");
            key2 = new SecretKeyImpl2(null, rawKey, 8, 8, "DES");
            key3 = new SecretKeyImpl2(null, rawKey, 0, 8, "DES");
            break;
        case 8: // degenerate triple DES (normal DES)
            key1 = new SecretKeyImpl2(null, rawKey, 0, 8, "DES");
            key2 = new SecretKeyImpl2(null, rawKey, 0, 8, "DES");
            key3 = new SecretKeyImpl2(null, rawKey, 0, 8, "DES");
            break;
        default:
                throw new InvalidKeyException("Invalid DES ede key");
        }

        // Operation 1 sets cipher1 and cipher3 to mode 1 and cipher2 to mode 2. Any other value
        // swaps every mode and gives key3 to cipher1 and key1 to cipher3.
        if (operation == 1) {
            cipher1.init(1, key1, null);
            cipher2.init(2, key2, null);
            cipher3.init(1, key3, null);
        } else {
            // Swapping key3 and key1 lets this path apply the keys in the opposite order to the
            // operation-1 path.
            cipher1.init(2, key3, null);
            cipher2.init(1, key2, null);
            cipher3.init(2, key1, null);
        }
    }

    @Override
    public int doFinal(final byte[] in, final int inOffset, final byte[] out, final int outOffset) {
        // Handles exactly one block and always reports BLOCK_SIZE; the caller must supply 8
        // readable bytes at inOffset and 8 writable bytes at outOffset.
        cipher1.doFinal(in, inOffset, inBuffer, 0);
        cipher2.update(inBuffer, 0, outBuffer, 0);
        cipher3.doFinal(outBuffer, 0, out, outOffset);

        return BLOCK_SIZE;
    }

    @Override
    public int update(final byte[] in, final int inOffset, final byte[] out, final int outOffset) {
        // This chains in the order cipher1, cipher2, cipher3, the same as doFinal, through the
        // same two buffers. One block per call.
        cipher1.update(in, inOffset, inBuffer, 0);
        cipher2.doFinal(inBuffer, 0, outBuffer, 0);
        cipher3.update(outBuffer, 0, out, outOffset);

        return BLOCK_SIZE;
    }

     @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(cipher1);
        SensitiveDataClearer.clear(cipher2);
        SensitiveDataClearer.clear(cipher3);
        SensitiveDataClearer.clear(key1);
        SensitiveDataClearer.clear(key2);
        SensitiveDataClearer.clear(key3);
        cipher3 = null;
        cipher2 = null;
        cipher1 = null;
        key3 = null;
        key2 = null;
        key1 = null;
        // The buffers are zeroed but kept, so a later init can reuse them.
        SensitiveDataClearer.clearBytes(inBuffer);
        SensitiveDataClearer.clearBytes(outBuffer);
    }

    /**
     * Parameters are ignored here and in reInit.
     */
    public void setAlgorithmParams(final AlgorithmParams params) {
    }

     @Override
    public void reInit(final AlgorithmParams params) {
    }

     @Override
    public String getAlg() {
        return "DESede";
    }

     @Override
    public Object clone() {
        try {
            // Each field is reassigned through ArrayCopier so the clone does not keep the
            // references super.clone() copied from this instance.
            final TripleDesCipher cipher = (TripleDesCipher) super.clone();
            cipher.cipher1 = (DesCipher) ArrayCopier.cloneObject(cipher1);
            cipher.cipher2 = (DesCipher) ArrayCopier.cloneObject(cipher2);
            cipher.cipher3 = (DesCipher) ArrayCopier.cloneObject(cipher3);
            cipher.key1 = (SecretKeyImpl2) ArrayCopier.cloneObject(key1);
            cipher.key2 = (SecretKeyImpl2) ArrayCopier.cloneObject(key2);
            cipher.key3 = (SecretKeyImpl2) ArrayCopier.cloneObject(key3);
            cipher.inBuffer = ArrayCopier.cloneBytes(inBuffer);
            cipher.outBuffer = ArrayCopier.cloneBytes(outBuffer);

            return cipher;
        } catch (final CloneNotSupportedException cnse) {
            // Turns the checked exception into a CryptoException so clone() declares no checked
            // exception.
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
