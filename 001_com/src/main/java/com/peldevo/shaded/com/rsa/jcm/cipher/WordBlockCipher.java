/*
 * Encrypts and decrypts 16-byte blocks read and written as two little-endian 64-bit words. setKey
 * builds the subkey table from an arithmetic progression mixed with the key words, and both block
 * methods read that table, so setKey must run before either one. Encryption adds the first two
 * subkeys and then runs rounds of XOR, rotation and addition of one subkey pair each. decryptBlock
 * undoes the rounds in reverse subkey order and removes the first pair last.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Block cipher over two 64-bit words per block using data-dependent
 * rotations and a table of subkeys derived from the key.
 */
public final class WordBlockCipher
    extends BlockCipherBase
{
    private long[] subkeys;
    /**
     * Two whitening subkeys plus two per round; e.g. ndwords 12 gives 26 subkeys and 12 rounds.
     */
    private final int subkeyCount;

    private static final long SEED_P = 0xb7e151628aed2a6bL;
    private static final long SEED_Q = 0x9e3779b97f4a7c15L;
    
    public WordBlockCipher(int ndwords)
    {
        subkeyCount = ndwords * 2 + 2;
        subkeys = new long[subkeyCount];
    }

    @Override
    public Object clone()
    {
        WordBlockCipher clone = (WordBlockCipher) super.clone();
        // The clone gets its own subkey array, so clearing or rekeying one instance leaves the
        // other intact.
        clone.subkeys = Cloner.cloneLongs(subkeys);
        return clone;
    }

    @Override
    void setKey(byte[] key)
    {
        SensitiveDataClearer.clearLongs(subkeys);

        int i, ii;
        long a, b;
        int j = 0;
        int k = key.length;
        // The word count is the byte count divided by 8, rounded up, with at least 1. Example: a
        // 20-byte key gives 3 words, the last holding 4 bytes; an empty key gives one zero word.
        int words = k == 0 ? 1 : (k+7)/8;
        long[] keyWords = new long[words];

        for (ii = 0; k >= 8; k -= 8)
        {
            // The masks remove the sign extension from each byte-to-long cast, building the word
            // little-endian.
            keyWords[ii++] =
            ((((long) key[j + 0])      ) & 0x00000000000000FFL) |
            ((((long) key[j + 1]) <<  8) & 0x000000000000FF00L) |
            ((((long) key[j + 2]) << 16) & 0x0000000000FF0000L) |
            ((((long) key[j + 3]) << 24) & 0x00000000FF000000L) |
            ((((long) key[j + 4]) << 32) & 0x000000FF00000000L) |
            ((((long) key[j + 5]) << 40) & 0x0000FF0000000000L) |
            ((((long) key[j + 6]) << 48) & 0x00FF000000000000L) |
            ((((long) key[j + 7]) << 56) & 0xFF00000000000000L);
            j += 8;
        }

        // A trailing partial word is accumulated in a long, so all of its
        // bytes are kept in the low bits of the key word.
        if (k > 0)
        {
            int shift = 0;
            long partial = 0;

            do
            {
                partial = partial | ((long) key[j++] & 0xFFL) << shift;
                --k;
                shift += 8;
            }
            while (k > 0);

            keyWords[ii] = partial;
        }

        // Fills the table with an arithmetic progression that starts at SEED_P and steps by
        // SEED_Q, wrapping modulo 2^64.
        subkeys[0] = SEED_P;

        for (i = 1; i < subkeyCount; i++)
        {
            subkeys[i] = subkeys[i - 1] + SEED_Q;
        }

        // Runs 3 * max(words, subkeyCount) mixing steps, cycling i over subkeys and j over key
        // words independently; e.g. 26 subkeys and 3 words give 78 steps.
        for (i = 0, j = 0, a = 0, b = 0,
         ii = (words > subkeyCount) ? (3 * words) : (3 * subkeyCount);
             ii > 0;
             ii--)
        {
            a = subkeys[i] = (subkeys[i] + a + b) << 3 | (subkeys[i] + a + b) >>> 61;
            // A rotation amount of 0 still gives the value unchanged, because Java masks the >>>
            // 64 shift distance to 0 and x | x = x.
            b = keyWords[j] = (keyWords[j] + a + b) << ((a + b) & 0x3F) |
                              (keyWords[j] + a + b) >>> (64 - ((a + b) & 0x3F));

            if (++i >= subkeyCount)
            {
                i = 0;
            }

            if (++j >= words)
            {
                j = 0;
            }
        }
        
        /* clear keywords workspace */
        SensitiveDataClearer.clearLongs(keyWords);
    }

    @Override
    void encryptBlock(byte[] src, int iindex, byte[] dest, int oindex)
    {
        long r0 =
            ((((long) src[iindex +  0])      ) & 0x00000000000000FFL) |
            ((((long) src[iindex +  1]) <<  8) & 0x000000000000FF00L) |
            ((((long) src[iindex +  2]) << 16) & 0x0000000000FF0000L) |
            ((((long) src[iindex +  3]) << 24) & 0x00000000FF000000L) |
            ((((long) src[iindex +  4]) << 32) & 0x000000FF00000000L) |
            ((((long) src[iindex +  5]) << 40) & 0x0000FF0000000000L) |
            ((((long) src[iindex +  6]) << 48) & 0x00FF000000000000L) |
            ((((long) src[iindex +  7]) << 56) & 0xFF00000000000000L);

        long r1 =
            ((((long) src[iindex +  8])      ) & 0x00000000000000FFL) |
            ((((long) src[iindex +  9]) <<  8) & 0x000000000000FF00L) |
            ((((long) src[iindex + 10]) << 16) & 0x0000000000FF0000L) |
            ((((long) src[iindex + 11]) << 24) & 0x00000000FF000000L) |
            ((((long) src[iindex + 12]) << 32) & 0x000000FF00000000L) |
            ((((long) src[iindex + 13]) << 40) & 0x0000FF0000000000L) |
            ((((long) src[iindex + 14]) << 48) & 0x00FF000000000000L) |
            ((((long) src[iindex + 15]) << 56) & 0xFF00000000000000L);

        long s = 0L;
        long t = 0L;

        // Whitens both words with the first two subkeys before the rounds.
        r0 += subkeys[0];
        r1 += subkeys[1];

        // Each round rotates the XOR of the two words by the low 6 bits of the other word, then
        // adds the next subkey.
        for (int i = 2; i < subkeyCount; i += 2)
        {
            t =  r0 ^ r1;
            s =  t << (r1 & 0x3F) | t >>> (64 - (r1 & 0x3F));
            r0 = s + subkeys[i];

            t = r1 ^ r0;
            r1 = t << (r0 & 0x3F) | t >>> (64 - (r0 & 0x3F));
            r1 += subkeys[i + 1];
        }

        int j = 0;
        // Stores both words back little-endian, low byte first.
        dest[j + oindex + 0] = (byte)(r0       );
        dest[j + oindex + 1] = (byte)(r0 >>>  8);
        dest[j + oindex + 2] = (byte)(r0 >>> 16);
        dest[j + oindex + 3] = (byte)(r0 >>> 24);
        dest[j + oindex + 4] = (byte)(r0 >>> 32);
        dest[j + oindex + 5] = (byte)(r0 >>> 40);
        dest[j + oindex + 6] = (byte)(r0 >>> 48);
        dest[j + oindex + 7] = (byte)(r0 >>> 56);

        dest[j + oindex + 8] = (byte)(r1       );
        dest[j + oindex + 9] = (byte)(r1 >>>  8);
        dest[j + oindex +10] = (byte)(r1 >>> 16);
        dest[j + oindex +11] = (byte)(r1 >>> 24);
        dest[j + oindex +12] = (byte)(r1 >>> 32);
        dest[j + oindex +13] = (byte)(r1 >>> 40);
        dest[j + oindex +14] = (byte)(r1 >>> 48);
        dest[j + oindex +15] = (byte)(r1 >>> 56);
    }

    @Override
    void decryptBlock(byte[] src, int iindex, byte[] dest, int oindex)
    {   
        long r0 =
            ((((long) src[iindex +  0])      ) & 0x00000000000000FFL) |
            ((((long) src[iindex +  1]) <<  8) & 0x000000000000FF00L) |
            ((((long) src[iindex +  2]) << 16) & 0x0000000000FF0000L) |
            ((((long) src[iindex +  3]) << 24) & 0x00000000FF000000L) |
            ((((long) src[iindex +  4]) << 32) & 0x000000FF00000000L) |
            ((((long) src[iindex +  5]) << 40) & 0x0000FF0000000000L) |
            ((((long) src[iindex +  6]) << 48) & 0x00FF000000000000L) |
            ((((long) src[iindex +  7]) << 56) & 0xFF00000000000000L);

        long r1 =
            ((((long) src[iindex +  8])      ) & 0x00000000000000FFL) |
            ((((long) src[iindex +  9]) <<  8) & 0x000000000000FF00L) |
            ((((long) src[iindex + 10]) << 16) & 0x0000000000FF0000L) |
            ((((long) src[iindex + 11]) << 24) & 0x00000000FF000000L) |
            ((((long) src[iindex + 12]) << 32) & 0x000000FF00000000L) |
            ((((long) src[iindex + 13]) << 40) & 0x0000FF0000000000L) |
            ((((long) src[iindex + 14]) << 48) & 0x00FF000000000000L) |
            ((((long) src[iindex + 15]) << 56) & 0xFF00000000000000L);

        long s = 0L;
        long t = 0L;

        // Walks subkey pairs from the top down to indices 3 and 2, so it runs as many rounds as
        // encryptBlock. Each step subtracts the subkey, rotates right by the same amount that was
        // used during encryption, and XORs.
        for (int i = subkeyCount - 1; i > 2; i -= 2)
        {
            t = r1 - subkeys[i];
            s = (t >>> (r0 & 0x3F)) | (t << (64 - (r0 & 0x3F)));
            r1 = s ^ r0;

            t = r0 - subkeys[i - 1];
            s = (t >>> (r1 & 0x3F)) | (t << (64 - (r1 & 0x3F)));
            r0 = s ^ r1;
        }

        // Removes the whitening added before the first encryption round.
        long r0v = r0 - subkeys[0];
        long r1v = r1 - subkeys[1];

        int j = 0;

        // Signed >> is used here, but the byte cast keeps only the low 8 bits, so the output bytes
        // match what >>> would give.
        dest[j + oindex + 0] = (byte)(r0v       );
        dest[j + oindex + 1] = (byte)(r0v >>  8);
        dest[j + oindex + 2] = (byte)(r0v >> 16);
        dest[j + oindex + 3] = (byte)(r0v >> 24);
        dest[j + oindex + 4] = (byte)(r0v >> 32);
        dest[j + oindex + 5] = (byte)(r0v >> 40);
        dest[j + oindex + 6] = (byte)(r0v >> 48);
        dest[j + oindex + 7] = (byte)(r0v >> 56);

        dest[j + oindex + 8] = (byte)(r1v       );
        dest[j + oindex + 9] = (byte)(r1v >>  8);
        dest[j + oindex +10] = (byte)(r1v >> 16);
        dest[j + oindex +11] = (byte)(r1v >> 24);
        dest[j + oindex +12] = (byte)(r1v >> 32);
        dest[j + oindex +13] = (byte)(r1v >> 40);
        dest[j + oindex +14] = (byte)(r1v >> 48);
        dest[j + oindex +15] = (byte)(r1v >> 56);
    }

    @Override
    public void clearSensitiveData()
    {
        // Wipes the subkey table, so the cipher needs setKey again before use.
        SensitiveDataClearer.clearLongs(subkeys);
    }
}
