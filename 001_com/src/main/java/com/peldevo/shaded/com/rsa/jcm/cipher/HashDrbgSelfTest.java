/*
 * Known-answer self-test for the hash DRBG, run through DrbgKatRunner.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class HashDrbgSelfTest extends DrbgKatRunner {
    public HashDrbgSelfTest() {
        super(1);
    }

    @Override
    public String getName() {
        return "HASHDRBG";
    }

    @Override
    protected boolean test(int i) throws Exception {
        return this.runKat("HashDRBG/128/SHA1", ByteUtil.hexStringToByteArray("fca5c37a3892df80f10e70b57ea42f0196f210897e73efa63bed10eef40be0038f458516859764ff1903da56182ed3330da4f0d27c09b658"), 128, 1, ByteUtil.hexStringToByteArray("9070861436aebf142a22d332ca511331ebb6503f"));
    }
}
