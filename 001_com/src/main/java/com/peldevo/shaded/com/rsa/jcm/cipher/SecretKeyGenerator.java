/*
 * Checks the algorithm name once at construction. On generate it checks the size against that
 * algorithm's table and fills a buffer from the caller's random source. It then fixes the DES
 * parts, copies the bytes into a SecretKeyImpl2 and wipes the buffer. Names are compared without
 * regard to case throughout.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Generates secret keys of random bytes for AES, DES, DESede, DESX, RC2, RC4, RC5 and HMAC. DES
 * keys get odd parity in every byte and are drawn again while they are weak or semi-weak; DESede
 * keys are always 24 bytes (K1K1K1 for 64 bits, K1K2K1 for 128) and DESX keys carry parity in
 * their DES part only.
 */
public final class SecretKeyGenerator extends AbstractCryptoService implements KeyGenerator {

    private static final long serialVersionUID = 1L;

    private static final String INVALID_KEY_SIZE_MESSAGE = "Invalid Key Size.";

    private final String alg;

    public SecretKeyGenerator(CryptoContext module, String alg) {
        super(module);
        // Because unknown names are rejected here, isValidKeySize only sees known names, and its
        // default branch serves HMAC.
        if (!isKnown(alg)) {
            throw new NoSuchAlgorithmException(alg);
        }
        this.alg = alg;
    }

    private static boolean isKnown(String alg) {
        switch (alg.toUpperCase()) {
            case "AES": case "DES": case "DESEDE": case "DESX":
            case "RC2": case "RC4": case "RC5": case "HMAC":
                return true;
            default:
                return false;
        }
    }

    /**
     * Keys of this module need no parameters.
     */
    @Override
    public void initialize(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        // Every call throws, whatever params holds; the key size is passed to generate instead.
        throw new UnsupportedOperationException();
    }

    /**
     * @param size the key size in bits
     */
    @Override
    public SecretKey generate(int size, SecureRandom random) {
        if (!isValidKeySize(size)) {
            throw new InvalidAlgorithmParameterException(INVALID_KEY_SIZE_MESSAGE);
        }
        // DESede always gets 24 bytes so that shorter keys can be expanded in place; other
        // algorithms get the size rounded up to whole bytes, for example 100 bits give 13.
        byte[] keyBytes = alg.equalsIgnoreCase("DESede") ? new byte[24] : new byte[(size + 7) / 8];
        try {
            int len = (size + 7) / 8;
            // Only the first len bytes are random; for 64-bit DESede that is 8 of the 24.
            random.nextBytes(keyBytes, 0, len);
            if (alg.equalsIgnoreCase("DES") || alg.equalsIgnoreCase("DESX")) {
                // For DESX (192 bits) only the first 8 bytes get parity and the weak-key check.
                strongDesKey(keyBytes, 0, random);
            } else if (alg.equalsIgnoreCase("DESede")) {
                for (int off = 0; off < len; off += 8) {
                    strongDesKey(keyBytes, off, random);
                }
                // K1K1K1 or K1K2K1: the missing DES keys repeat the first.
                for (int off = len; off < 24; off += 8) {
                    // For 64 bits len is 8 and K1 is copied to offsets 8 and 16; for 128 bits it
                    // goes to 16 only; for 192 bits nothing is copied.
                    System.arraycopy(keyBytes, 0, keyBytes, off, 8);
                }
            }
            // SecretKeyImpl2 keeps its own copy, so the wipe below leaves the returned key intact.
            return new SecretKeyImpl2(module, keyBytes, 0, keyBytes.length, alg);
        } finally {
            // Runs also when the random source or the weak-key check throws.
            Zeroizer.wipeBytes(keyBytes);
        }
    }

    private boolean isValidKeySize(int size) {
        switch (alg.toUpperCase()) {
            case "AES":
                // Sizes are in bits; RC5 and the default branch (HMAC) also accept 0, which gives
                // an empty key.
                return size == 128 || size == 192 || size == 256 || size == 512;
            case "DES":
                return size == 64;
            case "DESEDE":
                return size == 64 || size == 128 || size == 192;
            case "DESX":
                return size == 192;
            case "RC2":
                return size >= 1 && size <= 1024;
            case "RC4":
                return size >= 1 && size <= 2048;
            case "RC5":
                return size >= 0 && size <= 2040;
            default:
                return size >= 0 && size <= 4096;
        }
    }

    /**
     * Sets odd parity on the DES key at offset, and draws it again while it is weak or semi-weak.
     */
    private static void strongDesKey(byte[] key, int offset, SecureRandom random) {
        for (int i = 0; i < 8; i++) {
            key[offset + i] = oddParity(key[offset + i]);
        }
        // Parity is set before the check, so weak keys are matched on parity-corrected bytes, and
        // each redraw is corrected the same way before it is tested again.
        while (DesWeakKeys.matchesWeakKey(key, offset)) {
            random.nextBytes(key, offset, 8);
            for (int i = 0; i < 8; i++) {
                key[offset + i] = oddParity(key[offset + i]);
            }
        }
    }

    /**
     * The byte with its low bit set so that the byte has an odd number of one bits.
     */
    private static byte oddParity(byte b) {
        // Only the low bit is changed. For example 0x03 gives high 0x02, which has one bit set and
        // is already odd, so the result is 0x02; 0x00 gives 0x01.
        int high = (b & 0xFE);
        return (byte) (Integer.bitCount(high) % 2 == 0 ? high | 1 : high);
    }

    /**
     * Nothing is kept between calls; the only key buffer is wiped inside generate.
     */
    @Override
    public void clearSensitiveData() {
    }
}
