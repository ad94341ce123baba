/*
 * Wraps and unwraps keys of any positive length with padding, using a fixed 4-byte prefix as the
 * integrity value. AbstractKeyWrapper supplies the shared machinery and the encrypting flag. This
 * class supplies the prefix, the length rules and the final check in unwrapCore.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public final class AesKeyWrapRfc5649 extends AbstractKeyWrapper
{
    private final static byte[] AIV_PREFIX = new byte[]
            {
                 (byte) 0xA6, (byte) 0x59, (byte) 0x59, (byte) 0xA6
            };


    @Override
    public String getAlg()
    {
        return "AESKeyWrapRFC5649";
    }


    @Override
    byte[] getIv()
    {
        return AIV_PREFIX;
    }


    @Override
    boolean isWrapping()
    {
        return true;
    }


    @Override
    public int getOutputSize (final int inputLength)
    {
        if (!isValidLength (inputLength))
        {
            throw new CryptoException ("Invalid number of key data bytes.");
        }

        if (encrypting)
        {
            // Wrapping adds the fill bytes from padLength plus one 8-byte block for the prefix and
            // length; unwrapping drops that block, so 24 wrapped bytes give at most 16.
            return inputLength + AbstractKeyWrapper.padLength (inputLength) + 8;
        }

        return inputLength - 8;
    }


    @Override
    public boolean isValidLength (final int length)
    {
        if (encrypting)
        {
            return length > 0;
        }

        // Wrapped input must be whole 8-byte blocks, at least two: the integrity block plus one
        // data block.
        return length % 8 == 0 && length >= 16;
    }


    @Override
    int unwrapCore (final byte[] buffer, final int rCount,
            final byte[] array, final byte[] output, final int outOffset)
    {
        boolean isValid = ByteUtils.constantTimeEqualsRange (AIV_PREFIX, 0, 4,
                buffer, 0, 4);

        // Message length indicator stored after the 4-byte prefix.
        final int mli = ByteUtil.toInt (buffer, 4, 4);

        if (isValid)
        {
            // The stated length must end inside the last 8-byte block: with rCount 3 only 17 to 24
            // pass.
            isValid = (8 * (rCount - 1)) < mli &&
                    mli <= (8 * rCount);
        }

        if (isValid)
        {
            // The fill bytes after the data must all be zero; with rCount 3 and mli 20, the last 4
            // bytes of array are compared with 4 zero bytes.
            final int octetCount = (8 *  rCount) - mli;

            isValid = ByteUtils.constantTimeEqualsRange (new byte[octetCount],
                    0, octetCount, array, array.length - octetCount,
                    octetCount);
        }

        if (isValid)
        {
            // Data starts after the 8-byte integrity block at the front of array; a result of -1
            // reports any failed check without saying which one.
            System.arraycopy (array, 8, output, outOffset, mli);

            return mli;
        }
        return -1;
    }
}
