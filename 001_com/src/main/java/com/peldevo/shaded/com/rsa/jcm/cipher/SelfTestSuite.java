package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The SelfTestSuite runs the module's self tests.
 */
public class SelfTestSuite
{
    private static final SelfTest SHA512_TEST = new Sha512SelfTest();
    private static final SelfTest BLOCK_CIPHER_TEST = new BlockCipherSelfTest();
    private static final SelfTest TRIPLE_DES_TEST = new TripleDesParams();
    private static final SelfTest KEY_PAIR_TEST = new KeyPairSelfTest();
    private static final SelfTest SIGNATURE_TEST = new RsaSignatureSelfTest();
    private static final SelfTest HMAC_DRBG_TEST = new HmacDrbgTest();
    private static final SelfTest HASH_DRBG_TEST = new HashDrbgSelfTest();
    private static final SelfTest CTR_DRBG_TEST = new CtrDrbgSelfTest();
    private static final SelfTest MAC_TEST = new MacSelfTest();
    private static final SelfTest KDF_TEST = new KdfSelfTest();
    private static final SelfTest EC_TEST = new EcSelfTest();

    private static final SelfTest[] ALL_TESTS = {
        SHA512_TEST, BLOCK_CIPHER_TEST, TRIPLE_DES_TEST, KEY_PAIR_TEST,
        SIGNATURE_TEST, HMAC_DRBG_TEST, HASH_DRBG_TEST, CTR_DRBG_TEST,
        KDF_TEST, MAC_TEST, EC_TEST };

    /**
     * runAll executes all self tests contained within this class and returns an overall status.
     * 
     * @return true if all self tests succeeded
     */
    public static boolean runAll()
    {
        // Returns false if any single test fails.
        boolean success = true;
        for (int i = 0; i < ALL_TESTS.length; i++)
        {
            // The non-short-circuit &= runs every test, even after a failure.
            success &= ALL_TESTS[i].run();
        }
        return success;
    }
}
