package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Abstract super class for Known-Answer-Cipher-Tests.
 */
abstract class KnownAnswerTest extends SelfTest
{
    /**
     * Indexed by the position passed to test, so the count given to the superclass must equal
     * vectors.length.
     */
    private Vector2[] vectors;

    /**
     * Package level constructor to support self test.
     *
     * @param vectors provide Vectors2 with data to support test.
     */
    KnownAnswerTest (final Vector2[] vectors)
    {
        // One self-test position per vector.
        super (vectors.length);

        this.vectors = vectors;
    }

    @Override
    public boolean test (final int pos) throws Exception
    {
        return runVector (vectors[pos]);
    }

    /**
     * Method that runs a given KAT Vectors2 for both encrypt
     * and decrypt directions.
     *
     * @param kTest The KAT Vector2 to be tested.
     *
     * @return True if both test directions pass, false if either fail.
     */
    private boolean runVector (final Vector2 kTest)
    {
        boolean pass = true;

        AlgInputParams params = null;

        // A vector with no key uses a zero-filled key of keyLength bytes.
        final byte[] keyBytes =
            (kTest.key == null ? new byte[kTest.keyLength] : kTest.key);

        // Without an IV, params stays null and the cipher is initialized with no parameters.
        if (kTest.iv != null)
        {
            params = new AlgInputParamsImpl (null);
            params.set ("iv", kTest.iv);
        }

        final Cipher cipherObj = CryptoFactory.newSymmetricCipher (kTest.algorithm);

        final SecretKey key = CryptoFactory.getKeyBuilder().newSecretKey (keyBytes, 0, keyBytes.length);

        try
        {
            // run encrypt function
            pass = runDirection (1, key, cipherObj, params,
                    kTest.plaintext, kTest.ciphertext);

            // if encrypt is OK, decrypt
            if (pass)
            {
                pass = runDirection (2, key, cipherObj, params,
                        kTest.ciphertext, kTest.plaintext);
            }
        }
        finally
        {
            // Runs even when a direction throws, so key material and cipher state are always
            // cleared.
            cipherObj.clearSensitiveData();

            key.clearSensitiveData();
        }

        return (pass);
    }

    /**
     * mode 1 is encrypt and 2 is decrypt. Only the placed bytes are compared with the expected
     * output.
     */
    private boolean runDirection (final int mode, final SecretKey key, final Cipher cipherObj,
            final AlgorithmParams params, final byte[] input, final byte[] expectedOutput)
    {
        final byte[] buffer = new byte[cipherObj.getOutputSize (input.length)];

        cipherObj.init (mode, key, params, null);

        int placed = cipherObj.update (input, 0, input.length, buffer, 0);

        // doFinal writes after the bytes from update, so the total is the full output length.
        placed += cipherObj.doFinal (buffer, placed);

        return (ByteUtils.equalsRange (expectedOutput, 0, expectedOutput.length, buffer, 0, placed));
    }

    /**
     * A single known-answer vector. key and iv may be null; the constructor reads kpc as key, IV,
     * plaintext, ciphertext.
     */
    static class Vector2
    {
        String algorithm;

        int keyLength;

        byte[] key;

        byte[] iv;

        byte[] plaintext;

        byte[] ciphertext;


        /**
         * Constructor for block based cipher test vectors.
         *
         * @param algorithm algorithm used
         * @param keyLength length of the key
         * @param kpc key, IV, plaintext and ciphertext in an array
         */
        Vector2 (final String algorithm, final int keyLength,
                final byte[][] kpc)
        {
            this.algorithm = algorithm;

            this.keyLength = keyLength;

            this.key = kpc[0];
            this.iv = kpc[1];
            this.plaintext = kpc[2];
            this.ciphertext = kpc[3];
        }
    }
}
