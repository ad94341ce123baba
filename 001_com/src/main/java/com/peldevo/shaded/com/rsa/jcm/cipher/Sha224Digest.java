package com.peldevo.shaded.com.rsa.jcm.cipher;

public class Sha224Digest extends Sha256Digest
{

    public Sha224Digest(CryptoContext2 context)
    {
        super(context);
    }

    public int getDigestSize()
    {
        return 28;
    }

    public byte getAlgorithmId()
    {
        return 56;
    }

    /**
     * Reuses the SHA-256 engine with its own initial values and a 28-byte output. These literals
     * duplicate H0–H7 and must stay equal to them.
     */
    protected void resetState()
    {
        stateA = 0xc1059ed8;
        stateB = 0x367cd507;
        stateD = 0x3070dd17;
        stateE = 0xf70e5939;
        stateF = 0xffc00b31;
        stateG = 0x68581511;
        stateH = 0x64f98fa7;
        stateI = 0xbefa4fa4;
        omitLength = true;
    }

    public Object clone()
    {
        return super.clone();
    }

    public String getAlg()
    {
        return "SHA224";
    }

    /**
     * ALG_ID and DIGEST_LENGTH must match getAlgorithmId() and getDigestSize().
     */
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
