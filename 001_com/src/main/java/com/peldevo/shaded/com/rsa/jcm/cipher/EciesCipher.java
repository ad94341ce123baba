package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * The class <tt>EciesCipher</tt> implements the ECIES algorithm.
 */
public final class EciesCipher extends IESCipher
{
    private static final String DECRYPTION_FAILED_MESSAGE = "Decryption failed";

    // ECIES additional variables
    Cipher cipher;
    /**
     * In bytes; getAlg reports it times eight.
     */
    int keyLength;

    /**
     * Constructor.
     * 
     * @param ctx                Crypto context
     * @param symMdg             Message digest algorithm
     * @param macMdg             MAC digest algorithm
     * @param cipher             Symmetric cipher algorithm
     * @param keyAgreement       Key agreement algorithm
     * @param symmetricKeyLength Keylength for symmetric encryption algorithm
     */
    public EciesCipher(CryptoContext2 ctx, MessageDigest symMdg, Hmac macMdg,
        Cipher cipher, KeyAgreement keyAgreement, int symmetricKeyLength)
    {
        super(ctx);

        this.digest = symMdg;
        // cipherParams holds the HMAC. The IV parameters built later are a separate local
        // variable.
        this.cipherParams = macMdg;
        this.keyAgreement = keyAgreement;
        this.cipher = cipher;
        this.keyLength = symmetricKeyLength;
    }

    /**
     * Decrypts encrypted input, yielding 0 or more bytes of plaintext.
     * <p/>
     * The ephemeral public value is buffered first. The trailing bytes, as many as the MAC
     * length, are always held back so that they can be verified as the MAC in the final call.
     *
     * @param input      source of input data
     * @param inOfs      offset into input data
     * @param inLen      length of input data 
     * @param output     place to put plaintext result
     * @param outOfs     offset into output buffer
     * @return number of plaintext bytes decrypted
     * @throws CryptoException if decryption fails
     */
    @Override
    int decryptUpdate(byte[] input, int inOfs, int inLen,
                      byte[] output, int outOfs)
        throws CryptoException
    {
        // Input is first taken as the ephemeral public value. Ciphertext only follows once that
        // value is complete.
        if (!secretReady)
        {
            // Buffer entire ephemeral public value
            int keyBufferLength = bufferKey(input, inOfs, inLen);

            // Compute shared secret only after full value buffered
            if (keyBufferLength == 0)
            {
                // A zero result means the ephemeral value is still incomplete, so nothing can be
                // decrypted yet.
                return keyBufferLength;
            }

            // We are now ready to do our crypto
            SecretKey derivedKey = deriveKeys();
            AlgInputParams cipherParams = new AlgInputParamsImpl(module);
            // An all-zero IV of one cipher block. Encryption uses the same IV, so both sides must
            // match.
            cipherParams.set("iv", new byte[cipher.getBlockSize()]);

            // Mode 2: decrypt
            cipher.init(DECRYPT_MODE, derivedKey, cipherParams, null);
            // iv is used here as the buffer for the trailing bytes that may be the MAC.
            iv = new byte[this.cipherParams.getMacLength()];
            // Skips the bytes that completed the ephemeral value; only the rest is ciphertext.
            inOfs = inOfs + keyBufferLength;
            inLen = inLen - keyBufferLength;

            // Clear referenced sensitive data
            SensitiveDataClearer.clear(derivedKey);
        }

        // Combine the held-back bytes with the new input.
        byte[] oldBuffer = new byte[bufferPos + inLen];
        System.arraycopy(iv, 0, oldBuffer, 0, bufferPos);
        System.arraycopy(input, inOfs, oldBuffer, bufferPos, inLen);

        // Hold back the trailing bytes, at most as many as the MAC length
        if (oldBuffer.length < iv.length)
        {
            // Keeps the last min(total, MAC length) bytes. For example, with a 32-byte MAC, 32
            // held bytes plus 10 new ones give 42, so 10 are decrypted and 32 held.
            bufferPos = oldBuffer.length;
        }
        else
        {
            bufferPos = iv.length;
        }
        System.arraycopy(oldBuffer, oldBuffer.length - bufferPos,
            iv, 0, bufferPos);

        // Number of bytes that can be decrypted now
        inLen = oldBuffer.length - bufferPos;

        // Nothing to decrypt. Either no input or only held-back bytes which should
        // only be processed during doFinal
        if (inLen <= 0)
        {
            return 0;
        }

        // Decrypt extracted data.
        int decipLen = cipher.update(oldBuffer, 0, inLen, output, outOfs);
        // The MAC covers ciphertext, not plaintext, matching encryptUpdate.
        cipherParams.update(oldBuffer, 0, inLen);
        return decipLen;
    }

    /**
     * Finalizes decryption, yielding 0 or more bytes of plaintext, and verifies the MAC.
     *
     * @param input the input
     * @param inOfs offset into input data
     * @return number of plaintext bytes decrypted
     *
     * @throws BadPaddingException if decryption was not started, padding is invalid or the MAC does not verify
     * @throws IllegalBlockSizeException if the final decrypted block is the wrong size
     */
    @Override
    int decryptFinal(byte[] input, int inOfs)
        throws BadPaddingException, IllegalBlockSizeException
    {
        // Without a completed ephemeral value there is no key or MAC to check.
        if (!secretReady)
        {
            throw new BadPaddingException(DECRYPTION_FAILED_MESSAGE);
        }

        // Only the cipher is finalized here. The held-back bytes in iv are never decrypted.
        int decipLen = cipher.doFinal(input, inOfs);

        // Include shared data (if any) in MAC calculation
        if (sharedData2 != null)
        {
            // Shared data is MACed after all ciphertext, the same order as encryptFinal. Changing
            // either side breaks verification.
            cipherParams.update(sharedData2, 0, sharedData2.length);
        }

        // Compare the computed MAC with the held-back bytes
        boolean sameMAC = cipherParams.verify(iv, 0, iv.length);

        // Reset state
        reInit(null);

        // If mac verification failed throw an error
        if (!sameMAC)
        {
            // Same message as the not-ready case, so callers cannot tell the two failures apart.
            // State is already reset at this point.
            throw new BadPaddingException(DECRYPTION_FAILED_MESSAGE);
        }

        return decipLen;
    }

    /** {@inheritDoc} */
    @Override
    int encryptFinal(byte[] output, int outOfs)
        throws CryptoException
    {
        // Any final cipher output is ciphertext and must enter the MAC before the shared data.
        int retLen = cipher.doFinal(output, outOfs);

        if (retLen > 0)
        {
            cipherParams.update(output, outOfs, retLen);
        }

        // Include shared data (if any) in MAC calculation
        if (sharedData2 != null)
        {
            cipherParams.update(sharedData2, 0, sharedData2.length);
        }

        // The MAC tag is written right after the final ciphertext. The returned length counts
        // both.
        retLen += cipherParams.mac(output, outOfs + retLen);
        reInit(null); // Reset internal state
        return retLen;
    }

    /** {@inheritDoc} */
    @Override
    int encryptUpdate(byte[] in,  int inOfs, int len,
                      byte[] out, int outOfs)
        throws CryptoException
    {
        int retLen = 0;

        // Copy the input when processing in place.
        byte [] inputData = in;
        // On the first call the ephemeral value is written to out before the input is read.
        // Sharing one array could overwrite input that is not yet encrypted.
        if (in == out)
        {
            inputData = new byte [len];
            System.arraycopy(in, inOfs, inputData, 0, len);
            inOfs = 0;
        }

        if (!secretReady)
        {
            // Write the ephemeral public key to the output first
            System.arraycopy(ephemeralPublic, 0, out, outOfs, ephemeralPublic.length);
            outOfs += ephemeralPublic.length;
            retLen = ephemeralPublic.length;

            // Set before key derivation so later calls skip this block.
            secretReady = true;
            SecretKey derivedKey = deriveKeys();
            AlgInputParams cipherParams = new AlgInputParamsImpl(module);
            cipherParams.set("iv", new byte[cipher.getBlockSize()]);
            // Mode 1: encrypt
            cipher.init(ENCRYPT_MODE, derivedKey, cipherParams, null);

            // Clear the referenced sensitive data
            SensitiveDataClearer.clear(derivedKey);
        }

        int encipLen = cipher.update(inputData, inOfs, len, out, outOfs);

        // Clear the copied input buffer when processing in place.
        if (in == out)
        {
            SensitiveDataClearer.clearBytes(inputData);
        }

        // MACs exactly the ciphertext just written, not the ephemeral value.
        cipherParams.update(out, outOfs, encipLen);

        // On the first call the count also includes the ephemeral value's bytes.
        return encipLen + retLen;
    }

    /** {@inheritDoc} */
    @Override
    public void clearSensitiveData()
    {
        super.clearSensitiveData();
        SensitiveDataClearer.clear(cipher);
    }

    /**
     * Return the secret keys needed to do encryption/decryption processing.
     *
     * @return the secret keys needed to perform symmetric encryption.
     */
    private SecretKey deriveKeys()
        throws CryptoException
    {
        // Compute the necessary number of bytes for both keys
        int macMdgLen = cipherParams.getMacLength();
        // The key material is the cipher key followed by the MAC key. For example, a 16-byte key
        // and a 32-byte MAC give 48 bytes: 0-15 for the cipher, 16-47 for the MAC.
        int keyLen = keyLength + macMdgLen;

        // Derive key material
        byte[] keys = kdf(keyLen, 1, 0);

        // Initialize Cipher and MAC instances
        SecretKeyImpl2 ecKey = new SecretKeyImpl2(module, keys, 0, keyLength);
        SecretKeyImpl2 macKey = new SecretKeyImpl2(module, keys, keyLength, macMdgLen);

        try
        {
            cipherParams.init(macKey);
        }
        finally
        {
            // Cleared even if MAC init throws.
            SensitiveDataClearer.clear(macKey); // Clear referenced sensitive data
        }

        return ecKey; // Caller is responsible for clearing sensitive data
    }

    /** {@inheritDoc} */
    @Override
    public int getOutputSize(int inputLen)
    {
        // Before the cipher is ready, only the input length is reported.
        if (!ready)
        {
            return inputLen;
        }

        int retval = 0;
        // Padding is always between 1 and one full block. With 16-byte blocks, 20 input bytes give
        // 12 and 32 give 16.
        int padding = cipher.getBlockSize()
            - (inputLen % cipher.getBlockSize());
        if (padding == 0)
        {
            padding = cipher.getBlockSize();
        }
        // Example: 20 input bytes, a 65-byte ephemeral value, a 32-byte MAC and 12 padding bytes
        // give 129.
        retval = inputLen + ephemeralPublic.length
            + cipherParams.getMacLength() + padding;

        return retval;
    }

    /** {@inheritDoc} */
    @Override
    public String getAlg()
    {
        StringBuilder sb = new StringBuilder();
        // For example, a 16-byte key produces a trailing "/128".
        sb.append("ECIES")
            .append('/').append(getCipherName()).append('/').append(describe())
            .append('/').append(keyLength * 8);
        return sb.toString();
    }

    /** Returns the actual symmetric cipher component's name. */
    private String getCipherName()
    {
        // Only the first component of the cipher's algorithm name is used
        String []toks = StringSplitter.split(cipher.getAlg());
        // Only the first token of the cipher's name is kept.
        return toks[0];
    }

    /** {@inheritDoc} */
    @Override
    public Object clone()
    {
        // Deep copy the inner states
        EciesCipher clone = (EciesCipher) super.clone();

        // The symmetric cipher carries running state, so the clone gets its own copy.
        clone.cipher = (Cipher) ArrayCopier.cloneObject(cipher);

        return clone;
    }
}
