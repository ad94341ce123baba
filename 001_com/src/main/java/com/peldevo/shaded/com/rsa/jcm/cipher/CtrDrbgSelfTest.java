/*
 * Runs a single CTR-DRBG known-answer test at 128-bit strength through runKat, with a fixed
 * personalization input and expected output both given as hex.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class CtrDrbgSelfTest extends DrbgKatRunner
{

    public CtrDrbgSelfTest()
    {
        super(1);
    }

    public String getName()
    {
        return "CTRDRBG";
    }

    /**
     * The index i is not read; every call runs the same vector.
     */
    protected boolean test(int i)
        throws Exception
    {
        String name = "CTRDRBG/128";
        String personalization = "fca5c37a3892df80f10e70b57ea42f0196f210897e73efa63bed10eef40be0038f458516859764ff1903da56182ed3330da4f0d27c09b658";
        int strengthBits = 128;
        int outLen = 1;
        String result = "bb3c98e0015713513ad36f7194b2755fdebf99d1";
        return runKat(name, ByteUtil.hexStringToByteArray(personalization), strengthBits, outLen, ByteUtil.hexStringToByteArray(result));
    }
}
