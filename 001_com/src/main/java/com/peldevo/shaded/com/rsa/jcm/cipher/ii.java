/*
 * Derives a secret key from a password with scrypt: generate checks the key and parameter types,
 * reads the salt, output bit length, N, r and p, and hands them to the static derivation. That
 * derivation expands password and salt through b into p blocks of 128*r bytes, mixes each block in
 * place with the memory-hard routine, then runs b again with the mixed bytes as salt to get the
 * key. The mixing routine calls the block mixer over and over, and the block mixer applies the
 * Salsa20/8 core and interleaves its output blocks. The il instance b is shared state, and its
 * sensitive data is cleared after every derivation and on clearSensitiveData.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ii extends ck implements KDF {

    // Number of 32-bit words in a Salsa20/8 block
    private static final int a = 16;

    /**
     * Built once in the constructor and reused by every generate call; clone replaces it through
     * CloneSupport.copy.
     */
    private il b;

    /**
     * Wires dh into et into il once, so each generate call only resets parameters on b.
     */
    public ii(kb module) {
        super(module);
        dh digest = new dh(module);
        et mac = new et(module, digest);
        b = new il(mac);
    }

    @Override
    public SecretKey generate(final Key key, final AlgorithmParams params) throws InvalidKeyException,
        InvalidAlgorithmParameterException {

        // The type checks run before any parameter is read, so a wrong key or params type fails
        // without touching the password.
        if (!(key instanceof PasswordKey)) {
            throw new InvalidKeyException("Key invalid for algorithm. Expected PasswordKey.");
        }

        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }

        AlgInputParams in = (AlgInputParams)params;
        char[] password = null;
        byte[] out = null;
        try {
            byte[] salt = RequiredParams.requireBytes(in, "salt");
            // The output length is read as a bit count and passed on unchanged; the derivation
            // treats its length argument in bits too.
            int keySize = RequiredParams.requireInt(in, "keyBits");

            // costParameter (N) should be a power of 2
            int costParameter = RequiredParams.requireInt(in, "costParameter");
            // blockSize (r) is a scaling factor of memory use
            int blockSize = RequiredParams.requireInt(in, "blockSize");
            // parallelizationParameter (p) is a scaling parameter for how processing may be parallelized
            int parallelizationParameter = RequiredParams.requireInt(in, "parallelizationParameter");

            password = ((PasswordKey)key).getPassword();
            // blockSize here is r; the derivation turns it into a byte size of 128*r.
            out = a(password, salt, costParameter, blockSize, parallelizationParameter, keySize, b, c);
            return new df(c, out, 0, out.length);
        } finally {
            // The derived bytes and the password characters are wiped whether the derivation
            // returns or throws; out is wiped only after the df has been built from it.
            TemporaryWiper.clearBytes(out);
            TemporaryWiper.clearChars(password);
        }
    }

    /**
     * Runs scrypt over the password and salt and returns the derived key bytes.
     */
    static byte[] a(final char[] P, final byte[] S, final int N, final int r, final int p, final int keySize,
        final il pbkdf2, final kb module) {
        // Bytes per mixing block, 2*r Salsa blocks of 16 four-byte words; for r = 8 this is
        // 2*8*16*4 = 1024 bytes, not the r that generate calls blockSize.
        final int blockSize = r * 2 * a * (Integer.SIZE / Byte.SIZE);
        // B = PBKDF2-HMAC-SHA256(P, S, 1, p * 128 * r)
        byte[] B = null;

        // Use the PBKDF2 instance for all PBKDF2 operations
        AlgInputParams params = new az(module);
        // One params object serves both derivations, so iteration count 1 carries over and only
        // the salt is replaced later.
        params.set("iterCount", 1);
        try {
            params.set("salt", S);
            pbkdf2.setAlgorithmParams(params);
            // The length is in bits: for r = 8, p = 2 it is 2*1024*8 = 16384 bits, or 2048 bytes.
            // The first call gets a clone of P, which leaves P itself for the final call.
            B = pbkdf2.a(null, P.clone(), (p * blockSize * Byte.SIZE), 0)[0];
            for (int i = 0; i < p; i++) {
                // Each of the p blocks is mixed on its own, in place; block i spans bytes
                // i*blockSize up to (i+1)*blockSize.
                a(N, r, B, i * blockSize);
            }

            // The mixed buffer becomes the salt of the final derivation, which outputs keySize
            // bits from the original password.
            params.set("salt", B);
            pbkdf2.setAlgorithmParams(params);
            return pbkdf2.a(null, P, keySize, 0)[0];
        } finally {
            TemporaryWiper.clearBytes(B);
            pbkdf2.clearSensitiveData();
        }
    }

    /**
     * XORs length words of x with y starting at off into out; the mixing routine uses it for T = X
     * xor V[j].
     */
    static void a(final int[] x, final int[] y, final int off, final int[] out, final int length) {
        for (int i = 0; i < length; i++) {
            out[i] = x[i] ^ y[off + i];
        }
    }

    /**
     * Memory-hard mixing of one 128*r-byte block of B, read and written back as little-endian
     * 32-bit words; N must be a power of two for the index mask below to cover the table.
     */
    static void a(final int N, final int r, final byte[] B, final int fromIndex) {
        final int sizeWords = 2 * r * a;
        // The table holds N blocks of 32*r ints; for N = 16384 and r = 8 that is 16384*256*4
        // bytes, 16 MiB.
        final int[] V = new int[N * sizeWords];
        int[] T = new int[sizeWords];
        int[] X = new int[sizeWords];
        // The IntBuffer is a view of B, so the put at the end writes the result back into the
        // caller's array.
        IntBuffer inBytes = ByteBuffer.wrap(B, fromIndex, sizeWords * (Integer.SIZE / Byte.SIZE))
            .order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        inBytes.get(V, 0, sizeWords);

        int first_offset = 0;
        int next_offset = sizeWords;
        // Sequential phase: each table entry is the block mix of the one before it.
        for (int i = 1; i < N; i++) {
            a(r, V, first_offset, V, next_offset);
            first_offset = first_offset + sizeWords;
            next_offset = next_offset + sizeWords;
        }

        try {
            // X starts as the mix of the last table entry, which ends the sequential phase.
            a(r, V, first_offset, X, 0);
            for (int i = 0; i < N; i++) {
                // The first word of the last 16-word block of X, masked by N-1, picks a table
                // entry; with N = 1024 a word of 5000 picks entry 5000 & 1023 = 904.
                int offset = (X[sizeWords - a] & (N - 1)) * sizeWords;
                a(X, V, offset, T, sizeWords);
                a(r, T, 0, X, 0);
            }

            // The get moved the buffer position past the block; rewind goes back to fromIndex so
            // put overwrites the same bytes.
            inBytes.rewind();
            inBytes.put(X);
        } finally {
            TemporaryWiper.clearInts(T);
            TemporaryWiper.clearInts(X);
        }
    }

    /**
     * Block mixer over 2*r 16-word blocks from B at fromIndex into B2 at toIndex; the two regions
     * must not overlap, since input blocks are read after earlier outputs have been written.
     */
    static void a(final int r, final int[] B, final int fromIndex, final int[] B2, final int toIndex) {
        // Points at the last 16-word block, e.g. fromIndex+240 for r = 8; its words seed the
        // running state.
        int last = fromIndex + (r * 2 - 1) * a;

        int x0 = B[last++];
        int x1 = B[last++];
        int x2 = B[last++];
        int x3 = B[last++];
        int x4 = B[last++];
        int x5 = B[last++];
        int x6 = B[last++];
        int x7 = B[last++];
        int x8 = B[last++];
        int x9 = B[last++];
        int x10 = B[last++];
        int x11 = B[last++];
        int x12 = B[last++];
        int x13 = B[last++];
        int x14 = B[last++];
        int x15 = B[last++];

        for (last = 0; last < r * 2; last++) {
            int s = fromIndex + last * a;

            // Each input block is XORed into the running state, and the result is kept in t0..t15
            // for the addition after the rounds.
            int t0 = x0 ^ B[s++];
            int t1 = x1 ^ B[s++];
            int t2 = x2 ^ B[s++];
            int t3 = x3 ^ B[s++];
            int t4 = x4 ^ B[s++];
            int t5 = x5 ^ B[s++];
            int t6 = x6 ^ B[s++];
            int t7 = x7 ^ B[s++];
            int t8 = x8 ^ B[s++];
            int t9 = x9 ^ B[s++];
            int t10 = x10 ^ B[s++];
            int t11 = x11 ^ B[s++];
            int t12 = x12 ^ B[s++];
            int t13 = x13 ^ B[s++];
            int t14 = x14 ^ B[s++];
            int t15 = x15 ^ B[s++];

            x0 = t0;
            x1 = t1;
            x2 = t2;
            x3 = t3;
            x4 = t4;
            x5 = t5;
            x6 = t6;
            x7 = t7;
            x8 = t8;
            x9 = t9;
            x10 = t10;
            x11 = t11;
            x12 = t12;
            x13 = t13;
            x14 = t14;
            x15 = t15;

            int tmp;
            // Four passes, each a column round (first four groups) and a row round (last four),
            // give the 8 Salsa rounds.
            for (int i = 8; i > 0; i -= 2) {

                // Each shift pair is a 32-bit left rotation, here by 7; the groups rotate by 7, 9,
                // 13 and 18.
                x4 ^= (tmp = x0 + x12) << 7 | tmp >>> 25;
                x8 ^= (tmp = x4 + x0) << 9 | tmp >>> 23;
                x12 ^= (tmp = x8 + x4) << 13 | tmp >>> 19;
                x0 ^= (tmp = x12 + x8) << 18 | tmp >>> 14;

                x9 ^= (tmp = x5 + x1) << 7 | tmp >>> 25;
                x13 ^= (tmp = x9 + x5) << 9 | tmp >>> 23;
                x1 ^= (tmp = x13 + x9) << 13 | tmp >>> 19;
                x5 ^= (tmp = x1 + x13) << 18 | tmp >>> 14;

                x14 ^= (tmp = x10 + x6) << 7 | tmp >>> 25;
                x2 ^= (tmp = x14 + x10) << 9 | tmp >>> 23;
                x6 ^= (tmp = x2 + x14) << 13 | tmp >>> 19;
                x10 ^= (tmp = x6 + x2) << 18 | tmp >>> 14;

                x3 ^= (tmp = x15 + x11) << 7 | tmp >>> 25;
                x7 ^= (tmp = x3 + x15) << 9 | tmp >>> 23;
                x11 ^= (tmp = x7 + x3) << 13 | tmp >>> 19;
                x15 ^= (tmp = x11 + x7) << 18 | tmp >>> 14;

                x1 ^= (tmp = x0 + x3) << 7 | tmp >>> 25;
                x2 ^= (tmp = x1 + x0) << 9 | tmp >>> 23;
                x3 ^= (tmp = x2 + x1) << 13 | tmp >>> 19;
                x0 ^= (tmp = x3 + x2) << 18 | tmp >>> 14;

                x6 ^= (tmp = x5 + x4) << 7 | tmp >>> 25;
                x7 ^= (tmp = x6 + x5) << 9 | tmp >>> 23;
                x4 ^= (tmp = x7 + x6) << 13 | tmp >>> 19;
                x5 ^= (tmp = x4 + x7) << 18 | tmp >>> 14;

                x11 ^= (tmp = x10 + x9) << 7 | tmp >>> 25;
                x8 ^= (tmp = x11 + x10) << 9 | tmp >>> 23;
                x9 ^= (tmp = x8 + x11) << 13 | tmp >>> 19;
                x10 ^= (tmp = x9 + x8) << 18 | tmp >>> 14;

                x12 ^= (tmp = x15 + x14) << 7 | tmp >>> 25;
                x13 ^= (tmp = x12 + x15) << 9 | tmp >>> 23;
                x14 ^= (tmp = x13 + x12) << 13 | tmp >>> 19;
                x15 ^= (tmp = x14 + x13) << 18 | tmp >>> 14;
            }

            // Adds back the words from before the rounds, wrapping modulo 2^32, and the sum
            // becomes the state carried into the next input block.
            x0 += t0;
            x1 += t1;
            x2 += t2;
            x3 += t3;
            x4 += t4;
            x5 += t5;
            x6 += t6;
            x7 += t7;
            x8 += t8;
            x9 += t9;
            x10 += t10;
            x11 += t11;
            x12 += t12;
            x13 += t13;
            x14 += t14;
            x15 += t15;

            // Even blocks go to the first half of the output, odd blocks to the second half
            s = toIndex + ((last >> 1) + (last & 1) * r) * a;

            // The store position computed above sends, for r = 2, blocks 0, 1, 2 and 3 to word
            // offsets 0, 32, 16 and 48 from toIndex.
            B2[s++] = x0;
            B2[s++] = x1;
            B2[s++] = x2;
            B2[s++] = x3;
            B2[s++] = x4;
            B2[s++] = x5;
            B2[s++] = x6;
            B2[s++] = x7;
            B2[s++] = x8;
            B2[s++] = x9;
            B2[s++] = x10;
            B2[s++] = x11;
            B2[s++] = x12;
            B2[s++] = x13;
            B2[s++] = x14;
            B2[s++] = x15;
        }
    }

    @Override
    public void clearSensitiveData() {
        // No sensitive data stored directly, delegate clearing of internal algorithms
        TemporaryWiper.clear(b);
    }

    @Override
    public Object clone() {
        // super.clone leaves b pointing at the original's instance; the next line replaces it with
        // the result of CloneSupport.copy.
        ii clone = (ii)super.clone();
        clone.b = (il)CloneSupport.copy(b);
        return clone;
    }
}
