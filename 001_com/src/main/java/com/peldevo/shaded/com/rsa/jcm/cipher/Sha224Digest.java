/*
 * Subclasses Sha256Digest, changing only the reset state, the reported size, the algorithm id and
 * the name; the hashing itself is inherited.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class Sha224Digest extends Sha256Digest
{

    public Sha224Digest(CryptoContext2 context)
    {
        super(context);
    }

    public int getDigestSize()
    {
        return DIGEST_LENGTH;
    }

    public byte getAlgorithmId()
    {
        return ALG_ID;
    }

    /**
     * Reuses the SHA-256 engine with its own initial values H0–H7 and a 28-byte output.
     */
    protected void resetState()
    {
        // Each reset reloads all eight state words and sets omitLength again, so the subclass
        // settings hold after every reuse.
        stateA = H0;
        stateB = H1;
        stateD = H2;
        stateE = H3;
        stateF = H4;
        stateG = H5;
        stateH = H6;
        stateI = H7;
        omitLength = true;
    }

    /**
     * Adds nothing of its own; it returns whatever the inherited clone produces.
     */
    public Object clone()
    {
        return super.clone();
    }

    public String getAlg()
    {
        return "SHA224";
    }

    public static final byte ALG_ID = 56;
    private static final int H0 = 0xc1059ed8;
    private static final int H1 = 0x367cd507;
    private static final int H2 = 0x3070dd17;
    private static final int H3 = 0xf70e5939;
    private static final int H4 = 0xffc00b31;
    private static final int H5 = 0x68581511;
    private static final int H6 = 0x64f98fa7;
    private static final int H7 = 0xbefa4fa4;
    private static final int DIGEST_LENGTH = 28;
}
