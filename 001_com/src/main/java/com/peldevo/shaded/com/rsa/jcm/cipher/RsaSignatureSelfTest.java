/*
 * Checks RSA signing end to end through the module. It asks the module for a SHA256/RSA signature
 * object and builds a public key and a CRT private key from the fixed hex constants below.
 * initKeys stores them in the inherited pub_key and priv_key fields. Every constant goes through
 * ByteUtil.hexStringToByteArray before it reaches the key builder.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.Signature;

/**
 * RSA signature test: a fixed 1024-bit CRT key signs the message with SHA256/RSA (PKCS #1 v1.5)
 * and its public key must verify the signature.
 */
class RsaSignatureSelfTest extends SignatureSelfTest {

    /**
     * Hex key values: the modulus is 128 bytes and P and Q are 64 bytes each. The values are tied
     * to one another by the RSA relations, so changing any one means replacing the whole set.
     */
    private static final String MODULUS =
        "f324ddc70cbdde2a8870a0ff3bd525df8600344116443ec7d541930d4fd98cf5"
        + "6448fc5f0a9f077ae8b67fbd9ab9f94e6ab50465768b48a43a5e8a90fad3b490"
        + "c1f57d832dc78950a6733ea1959487b4de8180cfa499b469ca61f8d53d820f62"
        + "167fbd109e197799f0121d1efddea48c686cc881d5707890d1160bd2e209c707";
    private static final String PUBLIC_EXPONENT = "010001";
    private static final String PRIVATE_EXPONENT =
        "07eb9803da10e74748698427bc49b85c4725038ebe8c70e51937c91ead0eb4f8"
        + "f0badb3f0ca805da3046c848ce07a7d78641fe478081e4ac60db0a8ad2ce3450"
        + "00984160986d8f39dca562a021efc24789f9c917d4ffc1de6b866da584fa84b2"
        + "24a9b5a8f3a9b94c29980f6ce648df743860edc49c6700f1027730229abeb945";
    private static final String PRIME_P =
        "fb706ff8d276d4ee8b3b51152b86684a340108364f9eeabb8912496fa2230d29"
        + "fb79dc095f74cd7b27222f183843e684aceba371ee1ac4643f2331e7a9862ced";
    private static final String PRIME_Q =
        "f78de8f6cdc6b4034eeeb4f2371aa0c51c9f66ad6d407984099bcf9eda05c53e"
        + "1e474119f3ea29108c45ed4fd0b95508697bf88756d7b60d1a780ba615707943";
    private static final String EXPONENT_P =
        "0c14d9fc7db86200d845d05e9109d347057aab3758da0cf357e1be0f941dd50b"
        + "185f41985db2d210c1cf9dadaf3e6bfc2206ec8293eb4b5679c62a26b47992fd";
    private static final String EXPONENT_Q =
        "1a447a95c59bf1f9efe4305b0b31ce215c3a25c0fd38bc2c2080e1f4ef1971a6"
        + "77bc03d267294f962bec37942287a7d82ea932e3d979261e19d2e7198668dad5";
    private static final String COEFFICIENT =
        "21aecfb7125bd01d61caea5b60ee520b135767b4d40516b8874e916805a41d40"
        + "b2ff0a3170da86ee8d1e881fe10f85ae5ed91d2dc32eede23c179aba3e193f9b";

    RsaSignatureSelfTest() {
        super(1);
    }

    @Override
    public String getName() {
        return "RSA Signature";
    }

    @Override
    protected String algorithmName() {
        return "SHA256/RSA";
    }

    @Override
    protected Signature createSignature(int i) throws Exception {
        // The index i is unused; every call asks the module for the same SHA256/RSA algorithm.
        return module.newSignature(algorithmName());
    }

    @Override
    protected void initKeys(int i) throws Exception {
        KeyBuilder builder = module.getKeyBuilder();
        // The public key uses the same modulus and exponent as the private key, so pub_key can
        // check what priv_key signs.
        pub_key = builder.newRSAPublicKey(hex(MODULUS), hex(PUBLIC_EXPONENT));
        // The private key is given e, d and the full CRT set, with null as the last argument.
        priv_key = builder.newRSAPrivateKey(hex(MODULUS), hex(PUBLIC_EXPONENT), hex(PRIVATE_EXPONENT),
            hex(PRIME_P), hex(PRIME_Q), hex(EXPONENT_P), hex(EXPONENT_Q), hex(COEFFICIENT), null);
    }

    private static byte[] hex(String value) {
        return ByteUtil.hexStringToByteArray(value);
    }
}
