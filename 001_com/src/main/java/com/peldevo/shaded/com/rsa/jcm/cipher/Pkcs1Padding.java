/*
 * Applies and strips PKCS #1 v1.5 encryption padding in place inside the caller's array, as a
 * block of modulusLength bytes: 0x00, 0x02, nonzero random bytes, a 0x00 separator, then the data.
 * paddedLength and sizeOf report the limits for a modulus, padBlock builds the block and
 * unpadBlock checks and removes it. The class keeps no state, so setAlgorithmParams ignores its
 * input and clone returns a plain copy.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.util.Arrays;

public final class Pkcs1Padding implements IESParameters
{
    @Override
    public void setAlgorithmParams (final AlgorithmParams params)
    {
    }


    @Override
    public int paddedLength (final int dataLength, final int modulusLength)
            throws IllegalBlockSizeException
    {
        // At least 11 overhead bytes are needed: two header bytes, eight padding bytes and one
        // separator. A 128-byte modulus therefore carries at most 117 data bytes.
        if (modulusLength < 12 || dataLength > modulusLength - 11)
        {
            throw new IllegalBlockSizeException ("Invalid input.");
        }

        // Returns the overhead length, for example 28 for 100 data bytes under a 128-byte modulus.
        return modulusLength - dataLength;
    }


    @Override
    public int sizeOf (final int modulusLength)
    {
        if (modulusLength < 12)
        {
            return 0;
        }

        return modulusLength - 11;
    }


    @Override
    public int padBlock (final byte[] input, final int inputOffset,
            final int inputLength, final int modulusLength,
            final Object param, final SecureRandom random)
            throws BadPaddingException
    {
        // padLength counts header, random bytes and separator, and end indexes the separator. For
        // offset 0, modulus 128 and 100 data bytes, padLength is 28, end is 27, and the data moves
        // to 28..127.
        final int padLength = modulusLength - inputLength;
        final int end = inputOffset + padLength - 1;
        // The array must hold a whole modulus-sized block from inputOffset, because the data is
        // moved toward the end of that block.
        if (modulusLength < 12 || padLength < 11 ||
                inputOffset + modulusLength > input.length)
        {
            throw new BadPaddingException ("Cannot perform padding: " +
                    "not enough space ");
        }

        // The data is moved before the header is written so the header does not overwrite it;
        // arraycopy copies correctly when the ranges overlap.
        System.arraycopy (input, inputOffset, input, end + 1, inputLength);

        input[end] = 0;
        input[inputOffset] = 0;
        input[inputOffset + 1] = 2;

        int i = inputOffset + 2;
        // This fills padLength minus 3 bytes between the header and the separator. Zeros are
        // replaced because unpadBlock takes the first zero after the header as the separator.
        random.nextBytes (input, i, end - i);

        // Padding bytes must be non-zero.
        for (; i < end; i++)
        {
            if (input[i] == 0)
            {
                input[i] = 0x01;
            }
        }

        return padLength;
    }


    @Override
    public int unpadBlock (final byte[] input, final int inputOffset,
            final int inputLength, final Object param)
            throws BadPaddingException
    {
        if (input[inputOffset] != 0 ||
                input[inputOffset + 1] != 2)
        {
            throw new BadPaddingException ("Invalid padding.");
        }

        int i = inputOffset + 2;
        final int end = inputLength + inputOffset;

        // Stops at the first zero byte after the two header bytes, which marks where the data
        // begins.
        while (i < end && input[i] != 0)
        {
            i++;
        }

        // No separator was found, or fewer than eight padding bytes precede it.
        if (i == end || i - inputOffset < 10)
        {
            throw new BadPaddingException ("Invalid padding.");
        }

        final int index = i + 1;

        // For offset 0, length 128 and a separator at 27, index is 28 and 100 data bytes remain.
        final int dataLength = inputLength + inputOffset - index;

        // The data is moved to the front of the block and the rest is zeroed, so the caller reads
        // dataLength bytes from inputOffset.
        System.arraycopy (input, index, input, inputOffset, dataLength);

        Arrays.fill (input, inputOffset + dataLength, inputLength +
                inputOffset, (byte) 0);
        return dataLength;
    }


    @Override
    public String getAlg()
    {
        return "PKCS1";
    }


    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (final CloneNotSupportedException e)
        {
            throw new CryptoException
                    ("Object.clone() unexpectedly threw " +
                    "CloneNotSupportedException.");
        }
    }
}
