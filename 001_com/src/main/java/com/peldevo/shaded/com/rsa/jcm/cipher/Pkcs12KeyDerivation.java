package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * PKCS12 key derivation algorithm.
 */
public class Pkcs12KeyDerivation extends PbeKeyBase {
    /** Identifier byte for key bytes. */
    static final byte ID_KEY = 1;
    /** Identifier byte for IV. */
    static final byte ID_IV = 2;
    /** Identifier byte for MAC material. */
    static final byte ID_MAC = 3;

    @Override
    public byte[][] deriveKeys(final BlockDigest md, final char[] pw, final int neededKB, final int neededIVB) {
        byte[] passwordAsBytes = null;
        try {
            // enabled picks ID_KEY or ID_MAC for the first output. The IV always uses ID_IV.
            final byte id = enabled ? ID_KEY : ID_MAC;
            if (pw != null && pw.length > 0) {
                // Two zero terminator bytes are appended unless the last char is already 0.
                // Example: "ab" becomes 00 61 00 62 00 00.
                final int pad = (pw[pw.length - 1] == 0) ? 0 : 2;
                passwordAsBytes = new byte[2 * pw.length + pad];
                for (int i = 0; i < pw.length; i++) {
                    // convert to Big Endian, two bytes per char (UniCode)
                    passwordAsBytes[2 * i] = (byte) (pw[i] >>> 8);
                    passwordAsBytes[2 * i + 1] = (byte) (pw[i] >>> 0);
                    // The caller's password array is zeroed as it is converted.
                    pw[i] = 0;
                }
            }

            final byte[] key = deriveBytes(md, id, passwordAsBytes, neededKB);
            // With neededIVB 0, the result has a single element.
            if (neededIVB == 0) {
                return new byte[][] {key};
            }

            final byte[] iv = deriveBytes(md, ID_IV, passwordAsBytes, neededIVB);
            return new byte[][] {key, iv};
        } finally {
            SensitiveDataClearer.clearBytes(passwordAsBytes);
        }
    }

    private byte[] deriveBytes(final BlockDigest md, final byte purpose, final byte[] passBytes,
        final int neededBits) {
        if (neededBits <= 0) {
            return new byte[] {};
        }

        // Bits round up to whole bytes. Example: 20 bits gives 3 bytes and unusedBits 4.
        int neededBytes = (7 + neededBits) / 8;
        final byte[] key = new byte[neededBytes];

        int keyOff = 0;
        final int unusedBits = 8 * neededBytes - neededBits;

        final int blockSize = md.getBlockSize();
        final int blockSizeBits = blockSize * 8;
        final byte[] D = new byte[blockSize];
        for (int i = 0; i < D.length; i++) {
            D[i] = purpose;
        }

        final byte[] I = expandToBlocks(passBytes, blockSizeBits);

        final byte[] hash = new byte[md.getDigestSize()];
        for (;;) {
            md.reset();     // Reset the digest back to its new-born state

            byte[] A;
            md.update(D, 0, D.length);
            md.update(I, 0, I.length);
            md.digest(hash, 0);

            // The first hash was already taken above, so this runs iterationCount - 1 more times.
            // A count of 1 or less gives one hash.
            for (int i = iterationCount - 1; i > 0; i--) {
                md.reset();
                md.update(hash, 0, hash.length);
                md.digest(hash, 0);
            }
            A = hash;

            int c = (neededBytes < A.length) ? neededBytes : A.length;
            for (int i = 0; i < c; i++) {
                key[keyOff++] = A[i];
            }
            neededBytes -= c;

            if (neededBytes <= 0) {
                SensitiveDataClearer.clearBytes(I);
                SensitiveDataClearer.clearBytes(hash);

                break;
            }

            addBlocks(I, A, blockSize);
        }

        // clear off spurious data from last byte for odd bit-counts
        if (unusedBits > 0) {
            // Masks the top bits of key[0]. Example: 20 bits gives key[0] & 0x0F.
            key[0] = (byte) (key[0] & (byte) (0xFF >>> unusedBits));
        }

        return key;
    }

    private byte[] expandToBlocks(final byte[] passBytes, final int blockSizeBits) {
        // take salt, repeat to required length, and then the pwd     (all rounded up to multiples of block size)
        int S = 0;
        if (salt != null && salt.length > 0) {
            // always round up to next multiple of blockSizeBits
            int neededBits = salt.length * 8;
            // Rounds up to a whole block. Example: an 8-byte salt with a 64-byte block gives S =
            // 64.
            int unused = blockSizeBits - 1;
            neededBits += unused;
            neededBits = neededBits / blockSizeBits * blockSizeBits;
            S = neededBits / 8;
        }

        int P = 0;
        if (passBytes != null && passBytes.length > 0) {
            // always round up to next multiple of blockSizeBits
            int neededBits = passBytes.length * 8;
            int unused = blockSizeBits - 1;
            neededBits += unused;
            neededBits = neededBits / blockSizeBits * blockSizeBits;
            P = neededBits / 8;
        }

        byte[] I = new byte[S + P];

        // iterate over salt until we have S bytes
        int from = 0;
        int to = 0;
        // The salt is repeated and the last copy truncated. Example: an 8-byte salt fills 64 bytes
        // with 8 copies.
        while (to < S) {
            from = (salt.length < S - to) ? salt.length : S - to;
            System.arraycopy(salt, 0, I, to, from);
            to += from;
        }

        // copy over pwd until we have P bytes
        while (to < S + P) {
            from = (passBytes.length < S + P - to) ? passBytes.length : S + P - to;
            System.arraycopy(passBytes, 0, I, to, from);
            to += from;
        }
        return I;
    }

    private void addBlocks(final byte[] bigInt, final byte[] toBeAdded, final int blockSize) {
        if (bigInt == null) {
            // nothing to modify
            return;
        }

        // big-endian: add toBeAdded plus one to each blockSize-byte block of bigInt
        int blockStartIx = 0;
        // A is laid cyclically from the block start. Example: a 64-byte block and 20-byte A give
        // start 3, so block byte 0 gets A[0].
        int toBeAddedStartIx = blockSize % toBeAdded.length - 1;
        if (toBeAddedStartIx == -1) {
            // blockSize is a multiple of toBeAdded length
            toBeAddedStartIx = toBeAdded.length - 1;
        }

        for (int i = blockSize - 1; i < bigInt.length; i += blockSize) {
            // The carry starts at 1 to add the extra one. A carry out of a block's first byte is
            // dropped.
            int carry = 1;
            for (int j = toBeAddedStartIx, k = i; k >= blockStartIx; k--) {
                final int sum = (bigInt[k] & 0xFF) + (toBeAdded[j] & 0xFF) + carry;
                carry = sum >>> 8;                                    // add an 8-bit digit
                bigInt[k] = (byte) sum;
                j = (j == 0) ? toBeAdded.length - 1 : j - 1;
            }
            blockStartIx = i + 1;
        }
    }

     @Override
    public String getAlg() {
        return "PKCS12";
    }
}
