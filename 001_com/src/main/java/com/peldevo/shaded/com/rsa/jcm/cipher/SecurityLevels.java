/*
 * Maps a security strength in bits to a size in bits, a digest and a search-size limit.
 * bitsForLevel and digestForLevel accept only 80, 112, 128, 192 and 256 and throw
 * SecurityException for anything else, while isWithinLimit lets any other level pass.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

public class SecurityLevels
{
    /**
     * Largest searchSize isWithinLimit accepts at each level; level 256 has no limit.
     */
    public static final int LIMIT_80 = 1024;
    public static final int LIMIT_112 = 16384;
    public static final int LIMIT_128 = 65536;
    public static final int LIMIT_192 = 0x1000000;

    /**
     * Gives twice the level for every level except 80, which maps to 161 instead of 160.
     */
    public static int bitsForLevel(int securityLevel)
    {
        int res;
        switch(securityLevel)
        {
        case 80:
            res = 161;
            break;

        case 112:
            res = 224;
            break;

        case 128:
            res = 256;
            break;

        case 192:
            res = 384;
            break;

        case 256:
            res = 512;
            break;

        default:
            throw new SecurityException("Invalid security level.");
        }
        return res;
    }

    /**
     * Returns the bit length of the prime of a prime field for the security level; the same sizes
     * as bitsForLevel.
     */
    public static int primeBitsFor(int securityLevel)
    {
        return bitsForLevel(securityLevel);
    }

    /**
     * Each call builds a new digest with a null context, so callers never share digest state.
     */
    public static MessageDigest digestForLevel(int securityLevel)
    {
        MessageDigest res;
        switch(securityLevel)
        {
        case 80:
            res = new Sha1Digest(null);
            break;

        case 112:
            res = new Sha224Digest(null);
            break;

        case 128:
            res = new Sha256Digest(null);
            break;

        case 192:
            res = new Sha384Digest(null);
            break;

        case 256:
            res = new Sha512Digest(null);
            break;

        default:
            throw new SecurityException("Invalid security level.");
        }
        return res;
    }

    /**
     * Thresholds are strict: 159 bits gives Sha1Digest and 200 gives Sha224Digest, while exactly
     * 256 moves up to Sha384Digest because 256 < 256 is false.
     */
    public static MessageDigest digestForBits(int bits)
    {
        MessageDigest res;
        if(bits < 160)
            res = new Sha1Digest(null);
        else
        if(bits < 224)
            res = new Sha224Digest(null);
        else
        if(bits < 256)
            res = new Sha256Digest(null);
        else
        if(bits < 384)
            res = new Sha384Digest(null);
        else
            res = new Sha512Digest(null);
        return res;
    }

    /**
     * The limit is inclusive, so 1024 is still valid at level 80. Level 256 and unknown levels
     * always pass.
     */
    public static boolean isWithinLimit(int securityLevel, int searchSize)
    {
        boolean valid = true;
        switch(securityLevel)
        {
        case 80:
            if(searchSize > LIMIT_80)
                valid = false;
            break;

        case 112:
            if(searchSize > LIMIT_112)
                valid = false;
            break;

        case 128:
            if(searchSize > LIMIT_128)
                valid = false;
            break;

        case 192:
            if(searchSize > LIMIT_192)
                valid = false;
            break;

        default:
            valid = true;
            break;
        }
        return valid;
    }
}
