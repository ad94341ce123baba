/*
 * Adapts the ECB cipher base to RSA. The only padding it accepts is none or IESParameters.
 * Initialization forwards the algorithm parameters to that padding and the random source to the
 * RSA engine. Input is capped per call, against the padded maximum when encrypting and against one
 * block when decrypting.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public class RsaCipher
    extends EcbCipher
{
    public RsaCipher(CryptoContext2 module)
    {
        super(module);
    }

    @Override
    public String getAlg()
    {
        return "RSA/" + getPadding();
    }

    @Override
    public void checkPadding(PaddingScheme padding)
    {
        // A null padding is allowed and falls through to the base check.
        if (padding != null && !(padding instanceof IESParameters))
        {
            throw new BadPaddingException("Invalid Padding for RSA.");
        }

        super.checkPadding(padding);
    }

    @Override
    protected void initCipher(int mode, Key key, AlgorithmParams params,
                              SecureRandom rand)
    {
        // Once the base has set up the mode, the padding gets the same params and the engine gets
        // rand. blockCipher must be a RawRsaEngine, or the cast throws.
        super.initCipher(mode, key, params, rand);
        if (padding != null && padding instanceof IESParameters)
        {
            ((IESParameters)padding).setAlgorithmParams(params);
        }

        ((RawRsaEngine)blockCipher).setRandom(rand);
    }

    @Override
    public int getOutputSize(int inLen)
    {
        // In opmode 0 the output size equals the input length and skips the base calculation.
        if (opmode == 0)
        {
            return inLen;
        }

        return super.getOutputSize(inLen);
    }

    @Override
    public int getMaxInputLen()
    {
        if (padding == null)
        {
            return getBlockSize();
        }

        // With padding, the maximum input comes from the padding, given the block size.
        return ((IESParameters)padding).sizeOf(getBlockSize());
    }

    @Override
    public int update(byte[] input, int inOffset, int inLen,
                      byte[] output, int outOffset)
    {
        // Ensure we don't exceed the max input size
        if ((opmode == ENCRYPT_MODE)
            && (inLen + bufferLength > getMaxInputLen()))
        {
            throw new IllegalBlockSizeException("Input data length exceeded max of " +
                                                getMaxInputLen());
        }
        else if ((opmode == DECRYPT_MODE)
                 && (inLen + bufferLength > getBlockSize()))
        {
            throw new IllegalBlockSizeException("Input data length exceeded max of " +
                                                getBlockSize());
        }

        return super.update(input, inOffset, inLen, output, outOffset);
    }
}
