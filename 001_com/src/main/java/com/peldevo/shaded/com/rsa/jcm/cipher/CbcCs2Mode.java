/*
 * Applies CBC ciphertext stealing with the CS2 block order to the last two blocks, while the base
 * class drives the streaming. A full final block keeps the natural order, and a partial one is
 * written after the full block. Decryption of a partial tail rebuilds the stolen bytes before the
 * last full block is decrypted.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * CBC mode with CTS of the last two blocks.
 */
public class CbcCs2Mode extends CtsCipherMode
{

    public CbcCs2Mode(KeyData module)
    {
        super(module);
    }

    @Override
    void decryptFinalBlocks(byte[] inbuf, int offset, int len, int conventional)
    {

        if (len == blockSize)
        {
            processBlock(buffer, 0, inbuf, offset);
            processBlock(buffer, blockSize, inbuf, offset + blockSize);
        }
        else
        {
            // feedback is swapped out for the first call and restored before the second.
            byte[] temp = feedback;

            // For the first call, the chaining value is the len received bytes of the partial
            // block, zero-filled to a whole block.
            feedback = new byte[blockSize];
            System.arraycopy(buffer, blockSize, feedback, 0, len);
            processBlock(buffer, 0, buffer, 0);
            System.arraycopy(buffer, 0, inbuf, offset + blockSize, len);
            // Appending the stolen tail of the decrypted block after the partial ciphertext
            // rebuilds a full block at buffer[blockSize].
            System.arraycopy(buffer, len, buffer, blockSize + len, conventional);

            feedback = temp;
            processBlock(buffer, blockSize, inbuf, offset);
        }
    }

    @Override
    void processTwoBlocks(byte[] inbuf1, byte[] inbuf2, int len, byte[] outbuf, int outOffset)
    {

        if (len == blockSize)
        {
            System.arraycopy(inbuf1, 0, outbuf, outOffset, blockSize);
            System.arraycopy(inbuf2, 0, outbuf, outOffset + blockSize, blockSize);
        }
        else
        {
            // For a partial final block, the full second block goes first and only len bytes of
            // the first follow, e.g. 16 + 5 bytes when len is 5.
            System.arraycopy(inbuf2, 0, outbuf, outOffset, blockSize);
            System.arraycopy(inbuf1, 0, outbuf, outOffset + blockSize, len);
        }
    }

    @Override
    String getMode()
    {
        return "CBC_CS2";
    }

}
