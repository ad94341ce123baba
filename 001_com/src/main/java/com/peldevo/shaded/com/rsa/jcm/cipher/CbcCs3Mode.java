package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * CBC with ciphertext stealing, variant CS3. The last two blocks are always output in swapped
 * order, even when the last block is complete.
 */
public class CbcCs3Mode extends CtsCipherMode
{
    public CbcCs3Mode (final CryptoContext2 cipherData)
    {
        super (cipherData);
    }


    @Override
    void decryptFinalBlocks (final byte[] output, final int outOffset,
            final int currentSize, final int lastBlockTruncatedSize)
    {
        // buffer holds the penultimate block at 0 and the final block, possibly partial, at
        // blockSize.
        if (currentSize == blockSize)
        {
            // The last block is complete: process both blocks in swapped order.
            processBlock (buffer, blockSize, output, outOffset);
            processBlock (buffer, 0, output, outOffset + blockSize);
        }
        else
        {
            /*
            Partial last block: process the penultimate block chained with the
            zero-padded last block, then restore the saved chaining value.
             */
            final byte[] savedIV = feedback;
            feedback = new byte[blockSize];
            // The partial block, zero-padded, stands in for the chaining value while the block at
            // 0 is processed.
            System.arraycopy (buffer, blockSize, feedback, 0, currentSize);

            processBlock (buffer, 0, buffer, 0);

            System.arraycopy (buffer, 0, output, outOffset + blockSize, currentSize);
            // The processed bytes beyond currentSize complete the truncated last block before that
            // block is processed.
            System.arraycopy (buffer, currentSize, buffer,
                    blockSize + currentSize, lastBlockTruncatedSize);

            // The real chaining value must be restored before the completed block is processed, or
            // that block would chain from the wrong value.
            feedback = savedIV;

            processBlock (buffer, blockSize, output, outOffset);
        }
    }


    @Override
    void processTwoBlocks (final byte[] lastBlock, final byte[] penultBlock,
            final int currentSize, final byte[] output, final int outOffset)
    {
        // The penultimate block goes first and the truncated last block after it, which is the CS3
        // swap.
        System.arraycopy (lastBlock, 0, output, outOffset + blockSize,
                currentSize);
        System.arraycopy (penultBlock, 0, output, outOffset, blockSize);
    }


    @Override
    String getMode()
    {
        return "CBC_CS3";
    }
}
