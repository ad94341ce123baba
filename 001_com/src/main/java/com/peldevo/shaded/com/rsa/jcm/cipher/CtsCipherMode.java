package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;

/**
 *  Base class for ciphertext stealing (CTS) modes.
 */
abstract class CtsCipherMode extends CbcMode {

    int blockSize;

    CtsCipherMode (CryptoContext2 ctx) {
        super(ctx);
    }

    /**
     * Two blocks are buffered because the final two blocks must be held back for the
     * ciphertext-stealing swap done in doFinal.
     */
    void resetBuffer() {
        blockSize = getBlockSize();

        buffer = new byte[2 * blockSize];
        bufferLength = 0;
    }

    public int update(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        if (opmode == 0)
            throw new IllegalStateException("Object has not been initialized.");

        // Null input produces no output
        if (in == null)
            return 0;

        int outLen = 0;

        //add input to buffer, up to 2 blocksize of data
        int toAdd = Math.min(2 * blockSize - bufferLength, inLen);
        // The buffer is filled first. While at most two blocks have arrived, nothing is output.
        System.arraycopy(in, inOffset, buffer, bufferLength, toAdd);
        bufferLength += toAdd;
        inOffset += toAdd;
        inLen -= toAdd;

        if (inLen <= 0) {
            return 0;
        }

        //process the first buffer block
        processBlock(buffer, 0, out, outOffset);

        //increment to next buffer block
        outOffset += blockSize;
        outLen += blockSize;

        /* If at most one block of input remains, keep the second buffer block
         * and the remaining input in the buffer, since more input may follow.
         */
        if (inLen <= blockSize) {
            //move the second buffer block to the front
            System.arraycopy(buffer, blockSize, buffer, 0, blockSize);
            //append the remaining input after it
            System.arraycopy(in, inOffset, buffer, blockSize, inLen);
            // The buffer now holds more than one and at most two blocks, so doFinal always finds
            // at least one full block.
            bufferLength = blockSize + inLen;
            return outLen;
        }

        //process the second buffer block
        processBlock(buffer, blockSize, out, outOffset);

        //advance the output
        outOffset += blockSize;
        outLen += blockSize;

        //process input blocks while more than two blocks remain
        while (inLen > 2 * blockSize){
            //process the input block
            processBlock(in, inOffset, out, outOffset);

            //advance through input
            inOffset += blockSize;
            inLen -= blockSize;

            //advance though output
            outOffset += blockSize;
            outLen += blockSize;
        }

        //place the rest of the input into the buffer.  It can be any partial length
        System.arraycopy(in, inOffset, buffer, 0, inLen);
        // The loop stops with more than one and at most two blocks left. For example, with 16-byte
        // blocks and 40 bytes left, one block is processed and 24 bytes stay buffered until
        // doFinal.
        bufferLength = inLen;

        return outLen;
    }

    public int doFinal(byte[] out, int outOffset) throws BadPaddingException, IllegalBlockSizeException {
        if (opmode == 0)
            throw new IllegalStateException("Object has not been initialized.");

        int finalFullBlockLength, outputLen;


        // At least one full block is required. After update, bufferLength is never more than two
        // blocks.
        if (bufferLength < blockSize)
            throw new IllegalBlockSizeException("CTS requires at least 1 full block of input");


        //temporary arrays to hold a block
        byte[] tempBuffer1 = new byte[blockSize];
        byte[] tempBuffer2 = new byte[blockSize];

        // Example with 16-byte blocks and 21 buffered bytes: finalFullBlockLength is 5, the pad
        // length is 11 and the output is 21 bytes. Output length always equals the buffered
        // length. With exactly two blocks the pad length is 0, but the swap path still runs.
        finalFullBlockLength = bufferLength - blockSize;
        int finalPartialBlockPadLength = blockSize - finalFullBlockLength;
        boolean hasFinalPartialBlock = bufferLength != blockSize;

        outputLen = blockSize + finalFullBlockLength;

        // opmode 1 encrypts; any other nonzero opmode takes the decrypt path.
        if (opmode == ENCRYPT_MODE){
            //encrypt the first buffer block
            processBlock(buffer, 0, tempBuffer1, 0);

            //perform partial block swap
            if (hasFinalPartialBlock) {
                //If the final partial block is less than 1 block, pad it with 0s
                System.arraycopy(new byte[finalPartialBlockPadLength], 0, buffer, blockSize + finalFullBlockLength, finalPartialBlockPadLength);

                //encrypt the padded second buffer block
                processBlock(buffer, blockSize, tempBuffer2, 0);

                //combine both encrypted blocks into the output
                processTwoBlocks(tempBuffer1, tempBuffer2, finalFullBlockLength, out, outOffset);
            } else //no partial block, so just output the encrypted block
                System.arraycopy(tempBuffer1, 0, out, outOffset, blockSize);
        }
        else {
            //if there is a final partial block
            if (hasFinalPartialBlock){
                //decrypt the final blocks
                decryptFinalBlocks(out, outOffset, finalFullBlockLength, finalPartialBlockPadLength);
            } else {
                //else decrypt the single buffered block
                processBlock(buffer, 0, out, outOffset);
            }
        }

        //re-Init with current parameters to clear out data in Mode
        reInit(null);

        return outputLen;
    }

    abstract void decryptFinalBlocks(byte[] in, int inOffset, int swapLength, int paddingLength);
    abstract void processTwoBlocks(byte[] lastEncryptedBlock, byte[] secondLastEncryptedBlock, int swapLength, byte[] out, int outOffset);

    /**
     * This is an upper bound, since a following update may still hold back buffered bytes.
     */
    public int getOutputSize(int inLen) {
        return bufferLength + inLen;
    }
}
