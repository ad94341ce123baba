/*
 * Known-answer self-test named HMACDRBG: test ignores its security argument and runs the inherited
 * runKat once with the label HMACDRBG/128/SHA1, two fixed hex byte strings, 128 and 1.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class HmacDrbgTest extends DrbgKatRunner {
    public HmacDrbgTest() {
        super(1);
    }

    @Override
    public String getName() {
        return "HMACDRBG";
    }

    @Override
    protected boolean test(int security) throws Exception {
        return runKat("HMACDRBG/128/SHA1", HexCodec.hexStringToByteArray("fca5c37a3892df80f10e70b57ea42f0196f210897e73efa63bed10eef40be0038f458516859764ff1903da56182ed3330da4f0d27c09b658"), 128, 1, HexCodec.hexStringToByteArray("a043a23f79b22465d39dee9c621c26b4fff50700"));
    }
}
