/*
 * Deterministic random generator built on a block cipher, whose transform turns an input and a
 * requested bit count into output bits in three stages. pad frames the input with two length
 * fields and a 0x80 marker, generateMask runs blockCipherDf over that frame with a block-sized
 * counter in front, and cipherBlocks splits the result into a key and a starting block and chains
 * encryptions. The one cipher object is shared: digestInput re-keys it in generateMask and again
 * in cipherBlocks, so the stages must run in that order. Copies come from the subclass factory
 * newInstance2, each with its own clone of the cipher.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

import java.util.Arrays;

public abstract class CipherSeededRandom extends AbstractDrbg
{
    /**
     * Re-keyed by digestInput before each stage of transform, and wiped by cipherBlocks and
     * zeroizeState, so it carries no key from one call to the next.
     */
    SymmCipher cipher;

    /**
     * The single marker byte that pad appends straight after the input, before any fill up to a
     * block boundary.
     */
    private final byte[] paddingBytes = {(byte) 0x80};

    CipherSeededRandom(CryptoContext2 m1, int i, SymmCipher symmCipher)
    {
        // The first two arguments go to the superclass; the cipher is kept for every later
        // transform, copy and restore.
        super(m1, i);
        this.cipher = symmCipher;
    }

    // Initializes the cipher for encryption under the given key bytes.
    void digestInput(byte[] bytes)
    {
        // The key spans the whole array, so its length is the key length, and it uses the cipher's
        // own module and algorithm; the cast requires that module to be a CryptoContext2.
        SecretKeyImpl2 k2 = new SecretKeyImpl2((CryptoContext2) this.cipher.getCryptoModule(), bytes, 0, bytes.length,
                this.cipher.getAlg());
        this.cipher.init(SymmCipher.ENCRYPT_MODE, k2, null, null);
    }

    @Override
    SecureRandom copyInstance()
    {
        // The copy is handed a clone of this cipher object, as in restoreInstance.
        AbstractDrbg m1 = newInstance2(this.module, this.securityStrength, (SymmCipher) this.cipher.clone());
        m1.predictionResistance = this.predictionResistance;
        // The copy is seeded with 20 bytes drawn from this generator, so it starts from fresh
        // state rather than a duplicate; drawing them also advances this generator.
        byte[] bytes = new byte[20];
        nextBytes(bytes, 0, bytes.length);
        m1.setSeed(bytes);
        return m1;
    }

    @Override
    Object restoreInstance()
    {
        // Unlike copyInstance, this duplicates nonce, key, state and reseed counter, so the new
        // instance continues from exactly this state; autoseed runs only after that state is in
        // place.
        AbstractDrbg m1 = newInstance2(this.module, this.securityStrength, (SymmCipher) this.cipher.clone());
        m1.predictionResistance = this.predictionResistance;
        m1.nonce = ArrayUtil.copyOf(this.nonce);
        m1.key = ArrayUtil.copyOf(this.key);
        m1.state = ArrayUtil.copyOf(this.state);
        m1.reseedCounter = this.reseedCounter;
        m1.autoseed();
        return m1;
    }

    @Override
    void zeroizeState()
    {
        // Clears the superclass state first, then the key material held in the cipher.
        super.zeroizeState();
        this.cipher.clearSensitiveData();
    }

    abstract AbstractDrbg newInstance2(CryptoContext2 m1, int i, SymmCipher symmCipher);

    int getBlockBits()
    {
        // Used by transform as a bit count and rounded up to bytes, so a strength of 128 gives a
        // 16-byte derived key.
        return this.securityStrength;
    }

    @Override
    int getOutputLength()
    {
        // One output unit is one cipher block, the size cipherBlocks produces per encryption.
        return this.cipher.getBlockSize();
    }

    byte[] transform(byte[] bytes, int i)
    {
        // i is the number of output bits wanted; blockbits is the derived key length in bytes.
        int blockbits = (getBlockBits() + 7) / 8;
        int blocksize = this.cipher.getBlockSize();
        byte[] arrayPadded = pad(bytes, i, blocksize);
        byte[] arrayTemp = generateMask(arrayPadded, blockbits, blocksize);
        byte[] cipherText = cipherBlocks(i, arrayTemp, blockbits, blocksize);
        // The padded frame and the mask hold secret-derived bytes and are wiped once the output
        // exists.
        SensitiveDataClearer.clearBytes(arrayPadded);
        SensitiveDataClearer.clearBytes(arrayTemp);
        return cipherText;
    }

    // Prefixes the input length and the requested output length, appends the 0x80 marker
    // and pads the result to a whole number of blocks.
    byte[] pad(byte[] bytes, int i, int i2)
    {
        byte[] arraySeedLength = ByteUtil.intToBytes(bytes.length);
        // The requested output length is in bits but is framed as a byte count.
        byte[] blockLength = ByteUtil.intToBytes(i / 8);
        byte[] arrayPadded = ByteUtils.concat(arraySeedLength, blockLength, bytes,
                this.paddingBytes);
        // Fills up to a whole number of cipher blocks: a 29-byte frame with 16-byte blocks has
        // remainder 13 and gains 3 bytes to reach 32.
        int remainder = arrayPadded.length % i2;
        if (remainder != 0)
        {
            arrayPadded = ByteUtils.pad(arrayPadded, i2 - remainder);
        }
        SensitiveDataClearer.clearBytes(arraySeedLength);
        SensitiveDataClearer.clearBytes(blockLength);
        return arrayPadded;
    }

    byte[] generateMask(byte[] arrayPadded, int blockbits, int blocksize)
    {
        // Rounds the key length plus one block up to whole blocks: with blockbits 24 and blocksize
        // 16, (40 + 15) / 16 * 16 = 48 bytes.
        byte[] bytes2 = new byte[(((blockbits + blocksize) + blocksize - 1) / blocksize) * blocksize];
        byte[] byteArray = ByteUtil.intToBytes(0);
        // The cipher is keyed once with ByteUtils.sequence(blockbits) before the loop, so every
        // pass uses the same key and only the counter changes.
        digestInput(ByteUtils.sequence(blockbits));
        byte[] arrayTempPass = null;
        byte[] arrayTemp;
        // Each pass puts a counter in front of the frame and appends the derived output at offset
        // i3, until blockbits + blocksize bytes are covered; at one 16-byte block per call, 32
        // bytes take two passes.
        for (int i3 = 0; i3 < blockbits + blocksize; i3 += arrayTemp.length)
        {
            // The counter starts at intToBytes(0) and is padded out to a full block before it is
            // placed in front of the frame.
            arrayTempPass = ByteUtils.pad(byteArray, blocksize - byteArray.length);
            arrayTemp = DrbgUtil.blockCipherDf(this.cipher,
                    ByteUtils.concat(arrayTempPass, arrayPadded));
            System.arraycopy(arrayTemp, 0, bytes2, i3, arrayTemp.length);
            byteArray = ByteUtils.increment(byteArray);
            SensitiveDataClearer.clearBytes(arrayTemp);
        }
        SensitiveDataClearer.clearBytes(byteArray);
        SensitiveDataClearer.clearBytes(arrayTempPass);
        return bytes2;
    }

    byte[] cipherBlocks(int i, byte[] bytes, int i2, int i3)
    {
        // The first i2 bytes of the mask become the new key and the next i3 bytes the first block
        // to encrypt.
        byte[] arrayKey = ByteUtils.head(bytes, i2);
        byte[] bytes6 = Arrays.copyOfRange(bytes, i2, i2 + i3);
        // Room for whole blocks covering i bits: for 440 bits, 55 bytes and 16-byte blocks, ((55 -
        // 1) / 16 + 1) * 16 = 64 bytes, filled by four passes.
        byte[] arrayTemp = new byte[(((((i + 7) / 8) - 1) / i3) + 1) * i3];
        byte[] bytes8 = new byte[bytes6.length];
        digestInput(arrayKey);
        // Each pass encrypts the previous output block and appends the result, so every block
        // depends on all earlier ones.
        for (int i6 = 0; i6 < (i + 7) / 8; i6 += bytes6.length)
        {
            this.cipher.doFinal(bytes6, 0, bytes6.length, bytes8, 0);
            System.arraycopy(bytes8, 0, bytes6, 0, bytes6.length);
            System.arraycopy(bytes6, 0, arrayTemp, i6, bytes6.length);
        }
        // Cuts the whole blocks back to exactly i bits; 64 bytes become 440 bits in the example
        // above.
        byte[] bitsTruncated = ByteUtils.truncateBits(arrayTemp, i);
        // Wipes the derived key from the cipher, so any later use must re-key it through
        // digestInput.
        this.cipher.clearSensitiveData();
        SensitiveDataClearer.clearBytes(arrayTemp);
        SensitiveDataClearer.clearBytes(bytes8);
        return bitsTruncated;
    }
}
