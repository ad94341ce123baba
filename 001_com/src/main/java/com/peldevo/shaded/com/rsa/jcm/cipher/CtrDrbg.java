/*
 * Produces pseudorandom bytes by encrypting an incrementing counter with a symmetric cipher, and
 * derives its next internal state the same way. The constructor fixes keyBits once. initEngine,
 * reseed and generateBytes all pass seed material through updateState, which encrypts successive
 * counters, truncates the result to keyBits, XORs it with the supplied data and splits it into
 * nonce and key. Once selfTested is set, generateBytes checks each new output block against the
 * previous one before releasing it, and it increments reseedCounter after each request.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

import java.util.Arrays;

public class CtrDrbg extends CipherSeededRandom {

    /**
     * Total seed length in bits, set only by the constructor; transform and updateState size their
     * output by it. For example, 128 block bits plus a 16-byte cipher block gives 256 bits, or 32
     * bytes.
     */
    private int keyBits;

    public CtrDrbg(final CryptoContext2 context, final int securityStrength, final SymmCipher symmCipher) {
        super(context, securityStrength, symmCipher);
        setTotalBits(getBlockBits(), symmCipher.getBlockSize() * 8);
    }

    @Override
    void setSecurityStrength(final int requestedStrength) throws InvalidAlgorithmParameterException {
        super.setSecurityStrength(requestedStrength);

        // The base class validates the request first; any strength at or below 128 is then raised
        // to 128, so 112 becomes 128 while 192 keeps whatever the base class set.
        if (requestedStrength <= 128) {
            securityStrength = 128;
        }
    }

    @Override
    void generateBytes(final byte[] bytes, final int offset, final int length)
                    throws InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] temp = null;
        byte[] lastBlock = null;
        final int keyBitsInBytes = ((keyBits + 7) / 8);
        final int blockSize = getOutputLength();
        int bytesFilled = 0;

        try {
            checkReseed(length);

            // Buffered additional input is conditioned to keyBits and mixed into the state before
            // any output is made; the same derived block is mixed in again after output by the
            // final updateState call.
            if (bufferLength > 0) { // additional input is present
                final byte[] bufferData = Arrays.copyOfRange(buffer, 0, bufferLength);
                lastBlock = transform(bufferData, keyBits);
                updateState(lastBlock);
            } else {
                lastBlock = new byte[keyBitsInBytes];
            }

            temp = key;
            byte[] localV = entropyInput;

            while (bytesFilled < length) {
                temp = ByteUtils.increment(temp);
                final byte[] block = new byte[blockSize];

                cipher.doFinal(temp, 0, temp.length, block, 0);

                // Each fresh block is compared with the block before it, and the older block is
                // wiped once the check has run.
                if (selfTested) {
                    SelfTestHooks.checkBytes(localV, 0, block, 0, blockSize);
                    SensitiveDataClearer.clearBytes(localV);
                }
                if (selfTested || !fipsEnabled) {
                    // the first block is held back for the continuous test while fipsEnabled is set
                    final int bytesToFill = Math.min(blockSize, (length - bytesFilled));
                    System.arraycopy(block, 0, bytes, offset + bytesFilled, bytesToFill);
                    bytesFilled += bytesToFill;
                }
                selfTested = true;
                // the next block is compared against this one
                localV = block;
            }
            // The final block is kept in entropyInput so the first block of the next request is
            // compared against it, and key keeps the last counter value.
            entropyInput = localV;
            key = temp;
            updateState(lastBlock);

            reseedCounter++;
            clearBuffer();
        }
        finally {
            SensitiveDataClearer.clearBytes(lastBlock);
            SensitiveDataClearer.clearBytes(temp);
        }
    }

    @Override
    void zeroizeState() {
        super.zeroizeState();
    }

    @Override
    void runSelfTest() {
        DrbgSelfTest.runSelfTests(DrbgType.CTRDRBG);
    }

    @Override
    void initEngine() {
        initialSeed = transform(initialSeed, keyBits);
        nonce = new byte[(getBlockBits() + 7) / 8];
        key = new byte[getOutputLength()];

        digestInput(nonce);
        updateState(initialSeed);
        reseedCounter = 1;
    }

    @Override
    void reseed() {
        // The entropy size is securityStrength rounded up to whole bytes (128 gives 16). It is
        // joined with the buffered input, both length-prefixed, and conditioned to keyBits before
        // use.
        byte[] entropy = getEntropy(securityStrength, (securityStrength + 7) / 8);
        byte[] seedMaterial =
                        transform(
                                        ByteUtils.concatWithLengths(new byte[][] {entropy, buffer}, new int[] {
                                                        entropy.length, bufferLength}), keyBits);

        checkSeedDistinct(seedMaterial);

        updateState(seedMaterial);

        reseedCounter = 1;
        clearBuffer();
    }

    void updateState(final byte[] providedData) {
        byte[] temp = key;

        final int localKeyBits = (keyBits + 7) / 8;
        final int blockSize = getOutputLength();

        // Rounded up to whole cipher blocks so that doFinal never writes past the end: 32 key
        // bytes with 16-byte blocks give 32, and 24 bytes also give 32.
        final byte[] outputBlock = new byte[blockSize * (((localKeyBits - 1) / blockSize) + 1)];

        int bytesFilled = 0;
        digestInput(nonce);
        // bytesFilled advances by the counter length, so the counter must be exactly one cipher
        // block long for outputBlock to be filled block by block.
        while (bytesFilled < localKeyBits) {
            temp = ByteUtils.increment(temp);
            cipher.doFinal(temp, 0, temp.length, outputBlock, bytesFilled);
            bytesFilled += temp.length;
        }
        final byte[] truncatedBlock = ByteUtils.truncateBits(outputBlock, keyBits);
        final byte[] seedXor = ByteUtils.xor(truncatedBlock, providedData, providedData.length);

        // The first getBlockBits() bits of the XOR result become the nonce, and the last
        // getOutputLength() bytes become the counter key.
        nonce = ByteUtils.truncateBits(seedXor, getBlockBits());
        key = ByteUtils.tail(seedXor, getOutputLength());
        digestInput(nonce);
        SensitiveDataClearer.clearBytes(seedXor);
        SensitiveDataClearer.clearBytes(temp);
    }

    private void setTotalBits(final int thisBits, final int otherBits) throws InvalidAlgorithmParameterException {
        keyBits = thisBits + otherBits;
    }

    int getKeyBits() {
        return keyBits;
    }

    @Override
    AbstractDrbg newInstance2(final CryptoContext2 context, final int strength, final SymmCipher cipher) {
        return new CtrDrbg(context, strength, cipher);
    }
}
