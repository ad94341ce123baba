package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * The class <tt>DesxCipher</tt> implements DESX encryption and decryption.
 */
public final class DesxCipher implements SymmetricCipher
{
    /**
     * Each update or doFinal call processes exactly one block of this size.
     */
    private static final int BLOCK_SIZE = 8;

    // Stores the DES key followed by the two whitening keys
    private byte[] keyData;

    // Object that will provide the DES encryption functionality
    private DesCipher desCipher = new DesCipher();

    // Constants used in messages
    private static final String KEY_LENGTH_MESSAGE = "Expected 24 bytes of key data";

    /** {@inheritDoc} */
    @Override
    public int update(byte[] in, int inOfs, byte[] out, int outOfs)
    {
        // keyData format: <des key> [ 8 octets ] || <whitening key 1> [ 8 octets ] || <whitening key 2> [ 8 octets ]

        // XOR the second whitening key with the input
        for (int i = 0; i < BLOCK_SIZE; i++)
        {
            // Bytes 0-7 of keyData serve as the DES input block. This path applies whitening key 2
            // before DES and key 1 after, the mirror of doFinal.
            keyData[i] = (byte) (in[inOfs++] ^ keyData[16 + i]);
        }

        // Process the above with DES
        desCipher.doFinal(keyData, 0, out, outOfs);

        // XOR the first whitening key with the output
        for (int i = BLOCK_SIZE; i < 16; i++)
        {
            // The pointer starts at byte 8, so this walks whitening key 1 (bytes 8-15).
            out[outOfs++] ^= keyData[i];
        }

        return BLOCK_SIZE;
    }

    /** {@inheritDoc} */
    @Override
    public int doFinal(byte[] in, int inOfs, byte[] out, int outOfs)
    {
        // keyData format: <des key> [ 8 octets ] || <whitening key 1> [ 8 octets ] || <whitening key 2> [ 8 octets ]

        // XOR the first whitening key with the input
        for (int i = 0; i < BLOCK_SIZE; i++)
        {
            // Whitening key 1 goes on the input and key 2 on the output, the reverse order of
            // update.
            keyData[i] = (byte) (in[inOfs++] ^ keyData[8 + i]);
        }

        // Process the above with DES
        desCipher.doFinal(keyData, 0, out, outOfs);

        // XOR the second whitening key with the output
        for (int i = BLOCK_SIZE * 2; i < 24; i++)
        {
            out[outOfs++] ^= keyData[i];
        }

        return BLOCK_SIZE;
    }

    /** {@inheritDoc} */
    @Override
    public String getAlg()
    {
        return "DESX";
    }

    /** {@inheritDoc} */
    @Override
    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    /** {@inheritDoc} */
    @Override
    public void init(int mode, Key key, AlgorithmParams params)
        throws InvalidKeyException
    {
        // Clear out any keyData that may exist
        SensitiveDataClearer.clearBytes(keyData);

        // Get and check key material
        keyData = ((SecretKey) key).getKeyData();
        // The key must be exactly 24 bytes: an 8-byte DES key and two 8-byte whitening keys. A
        // null key is rejected the same way.
        if (keyData == null || keyData.length != 24)
        {
            throw new InvalidKeyException(KEY_LENGTH_MESSAGE);
        }

        // Create DES key object, using only the first 8 bytes of the key material
        SecretKeyImpl2 desKey = new SecretKeyImpl2(null, keyData, 0, 8, "DES");

        // Initialize DES encryption engine
        desCipher.init(mode, desKey, null);
    }

    /**
     * DESX takes no parameters, so any given here are ignored.
     */
    public void setAlgorithmParams(AlgorithmParams params)
        throws InvalidAlgorithmParameterException
    {
    }

    /** {@inheritDoc} */
    @Override
    public void reInit(AlgorithmParams params)
    {
    }

    /** {@inheritDoc} */
    @Override
    public void clearSensitiveData()
    {
        SensitiveDataClearer.clear(desCipher);
        SensitiveDataClearer.clearBytes(keyData);
        // After this, update and doFinal cannot run until init is called again.
        keyData = null;
    }

    /** {@inheritDoc} */
    @Override
    public Object clone()
    {
        try
        {
            // Deep copy members and return
            DesxCipher clone = (DesxCipher) super.clone();
            clone.desCipher = (DesCipher) desCipher.clone();
            // update and doFinal write into keyData, so the clone needs its own array or the two
            // instances would disturb each other.
            clone.keyData = ArrayCopier.copyBytes(keyData);

            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // Should never get here, since DesCipher is cloneable
            throw new CryptoException(
                    "Object.clone() unexpectedly threw CloneNotSupportedException.");
        }
    }
}
