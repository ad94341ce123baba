/*
 * Runs GCM authenticated encryption over a 16-byte block cipher that is only used in the forward
 * direction. After init, afterReInit derives the hash key H and the pre-counter block J0 and
 * points the counter at J0 + 1. AAD arrives through updateAAD, or as the leading bytes of update
 * when a positive length is declared. update runs CTR and feeds ciphertext to GHASH; decryption
 * holds back the last tagLength bytes as the possible tag. doFinal closes GHASH, masks it with the
 * encryption of J0 to form the tag, then writes or checks it and reinitializes. counter,
 * keystream, aadBuffer and ghashState carry state between calls.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Implementation of GCM (Galois/Counter Mode).
 */
public class GcmMode extends AbstractSymmCipher2
{
    private static final String INVALID_IV_MSG = "Invalid IV input.";
    private static final String MAX_INPUT_MSG = "Plaintext/ciphertext input exceeds maximum of (2^36 - 32) bytes.";

    /**
     * processCtr, ghashAbsorb and incrementCounter all step by this 16-byte block size.
     */
    private static final int BLOCK_LENGTH = 16;
    private static final int STANDARD_IV_LENGTH = 12;
    private static final int DEFAULT_TAG_LENGTH = BLOCK_LENGTH;

    /**
     * (2^36 - 32) bytes is (2^32 - 2) blocks of 16, which keeps the 32-bit counter started at J0 +
     * 1 from wrapping back onto J0.
     */
    private static final long MAX_DATA_LENGTH = (1L << 36) - 32;
    /**
     * finishGhash multiplies the AAD count by 8, and (2^61 - 1) * 8 still fits in a 64-bit length.
     */
    private static final long MAX_AAD_LENGTH = (1L << 61) - 1;

    /**
     * A packed "iv" parameter holds one tag-length byte and an 8-byte AAD length, with the raw IV
     * after them.
     */
    private static final int HEADER_LENGTH = 9;

    private static final byte[] ZERO_BLOCK = new byte[BLOCK_LENGTH];

    private static final int NONCE_LENGTH = 12;

    // Params
    int tagLength = DEFAULT_TAG_LENGTH;
    /**
     * A positive value makes the first bytes given to update count as AAD, and zero rules out AAD.
     * A negative value leaves AAD open with no declared length until the first update or doFinal.
     */
    long aadLength;

    // Internal state
    long dataLength;
    long aadProcessed;
    boolean aadAllowed = true;
    GaloisElement128 hashKey = new GaloisElement128(true);
    GaloisElement128 block = new GaloisElement128();
    /**
     * Its encryption masks the GHASH output in doFinal, and data counters start one step past it.
     */
    byte[] j0;
    byte[] counter = new byte[BLOCK_LENGTH];

    GaloisElement128 ghashState = new GaloisElement128();

    /**
     * Holds a partial GHASH block between calls for AAD and ciphertext alike, so flushAad must
     * empty it before data starts.
     */
    byte[] aadBuffer = new byte[BLOCK_LENGTH];
    int aadBufferLength;

    /**
     * Keystream from the latest counter block; keystreamPos is the index of its first unused byte,
     * and zero means none is left.
     */
    byte[] keystream = new byte[BLOCK_LENGTH];
    int keystreamPos;

    /**
     * In decryption, holds the most recent input bytes that may still be the tag; they are neither
     * decrypted nor hashed until more input pushes them out.
     */
    byte[] pending;
    int pendingLength;

    // Params
    byte[] iv;

    public GcmMode(KeyData module)
    {
        super(module);
    }

    @Override
    public void init(int mode, Key key, AlgorithmParams params, SecureRandom rand) throws InvalidAlgorithmParameterException,
        InvalidKeyException
    {
        super.init(mode, key, params, rand);

        afterReInit();
    }

    @Override
    protected void initCipher(int mode, Key key, AlgorithmParams params, SecureRandom rand)
    {
        // CTR and GHASH only use the forward (encrypt) direction of the block cipher
        blockCipher.init(ENCRYPT_MODE, key, params);
    }

    @Override
    void afterReInit()
    {
        byte[] tempJ0 = new byte[BLOCK_LENGTH];
        byte[] h = new byte[BLOCK_LENGTH];
        try
        {
            // H is the encryption of an all-zero block.
            blockCipher.doFinal(tempJ0, 0, h, 0);
            hashKey.loadBytes(h, 0);

            j0 = new byte[BLOCK_LENGTH];
            // A 12-byte IV gives J0 directly as IV followed by 00 00 00 01.
            if (iv.length == STANDARD_IV_LENGTH)
            {
                System.arraycopy(iv, 0, j0, 0, iv.length);
                j0[BLOCK_LENGTH - 1] = 1;
            }
            else
            {
                // Other IV lengths are zero-padded to a block multiple plus one block whose last 8
                // bytes hold the IV bit length, e.g. 20 bytes -> 20 + 12 + 16 = 48, and 16 bytes
                // -> 32.
                int paddedLength = (iv.length % BLOCK_LENGTH == 0) ? iv.length + BLOCK_LENGTH :
                    iv.length + (BLOCK_LENGTH - (iv.length % BLOCK_LENGTH)) + BLOCK_LENGTH;
                byte[] data = new byte[paddedLength];
                System.arraycopy(iv, 0, data, 0, iv.length);

                ByteUtil.storeLong(iv.length * 8, data, data.length - (BLOCK_LENGTH >> 1));

                GaloisElement128 current = new GaloisElement128();
                try
                {
                    // GHASH of the padded IV, starting from zero, becomes J0.
                    for (int x = 0; x < data.length >> 4; x++)
                    {
                        block.loadBytes(data, BLOCK_LENGTH * x);
                        block.xor(current);
                        hashKey.multiply(block, current);
                    }
                    j0 = current.toOctetString();
                }
                finally
                {
                    SensitiveDataClearer.clear(current);
                }
            }
        }
        finally
        {
            SensitiveDataClearer.clearBytes(h);
        }
        // A declared length of zero closes AAD at once, so updateAAD throws and update treats all
        // input as data.
        aadAllowed = (aadLength == 0) ? false : true;
        System.arraycopy(j0, 0, counter, 0, BLOCK_LENGTH);
        // Data blocks start at J0 + 1, which leaves J0 for the tag.
        incrementCounter();
        resetState();
    }

    @Override
    void prepareForInit()
    {
        SensitiveDataClearer.clearBytes(keystream);
        SensitiveDataClearer.clearBytes(aadBuffer);
        SensitiveDataClearer.clearBytes(counter);
        ghashState.reset();
    }

    private void resetState()
    {
        dataLength = 0;
        aadProcessed = 0;
        pendingLength = 0;
        pending = null;
        keystreamPos = 0;
        aadBufferLength = 0;
    }

    @Override
    public int update(byte[] inbuf, int offset, int len, byte[] outbuf, int outOffset)
    {
        checkInitialized();

        int pos = offset;
        // If AAD has not been fully processed, do so only if it is of a known length
        if (aadAllowed)
        {
            if (aadLength > 0)
            {
                // aadLength is known
                pos = consumeAad(inbuf, offset, len);
                // -1 means every byte of this call was AAD, so nothing is output and AAD stays
                // open for the next call.
                if (pos == -1)
                {
                    return 0; // all of len consumed
                }

            }
            else if (aadProcessed > 0)
            {
                // aadLength unknown, aadProcessed is non-zero
                flushAad();
            }

            // With no declared length, the first data call closes AAD after padding out any
            // partial AAD block.
            aadAllowed = false;
        }

        // Bytes taken as AAD are dropped from len, and consumed then counts output bytes only. For
        // example, aadLength 20 and len 50 leave 30 data bytes at pos.
        int consumed = pos - offset;
        len -= consumed;
        consumed = 0;

        if (len == 0)
        {
            return consumed;
        }

        // If input and output are the same array, use temp. buffer
        byte[] out;
        int outPos;
        // processCtr writes keystream into the output before reading the input, and decryption
        // hashes the input after transforming it, so a shared array needs a temporary buffer.
        if (inbuf == outbuf)
        {
            out = new byte[len];
            outPos = 0;
        }
        else
        {
            out = outbuf;
            outPos = outOffset;
        }

        if (opmode == ENCRYPT_MODE)
        {

            if ((dataLength + len) > MAX_DATA_LENGTH)
            {
                throw new CryptoException(MAX_INPUT_MSG);
            }
            // Just need to process data continuously for encryption
            consumed += processCtr(inbuf, pos, out, outPos, len);
            dataLength += consumed;

            // GCM authenticates ciphertext, so encryption hashes the output.
            ghashAbsorb(out, outPos, len);

        }
        else
        {
            // Needs to hold back data in order to strip out the auth. tag
            // on the doFinal()
            if (pending == null)
            {
                pending = new byte[BLOCK_LENGTH];
            }

            // The tagLength - pendingLength bytes that will stay held back are not counted as
            // data.
            if ((dataLength + len - (tagLength - pendingLength)) > MAX_DATA_LENGTH)
            {
                throw new CryptoException(MAX_INPUT_MSG);
            }

            // All input so far could still be the tag, so it is buffered and nothing is output.
            // For example, with tagLength 16, pending 10 plus len 5 gives 15, all held.
            if ((pendingLength + len) <= tagLength)
            {
                System.arraycopy(inbuf, pos, pending, pendingLength, len);
                pendingLength += len;
                return consumed;
            }
            else if (len < tagLength)
            {
                // Releases only the oldest pending bytes needed to keep tagLength held. For
                // example, pending 10 and len 8 give processed 2; the other 8 shift down and 8 new
                // bytes fill pending to 16.
                int processed = pendingLength + len - tagLength;
                consumed += processCtr(pending, 0, out, outPos, processed);
                ghashAbsorb(pending, 0, processed);
                System.arraycopy(pending, processed, pending, 0, pendingLength - processed);
                pendingLength -= processed;
                System.arraycopy(inbuf, pos, pending, pendingLength, len);
                pendingLength += len;

                if (inbuf == outbuf)
                {
                    System.arraycopy(out, 0, outbuf, outOffset, consumed);
                }

                dataLength += consumed;

                return consumed;
            }
            else
            {
                // pending is either empty or <= tagLength, len >= tagLength
                if (pendingLength != 0)
                {
                    // With len at least tagLength, all held bytes are now known to be data and are
                    // released first, in input order.
                    consumed += processCtr(pending, 0, out, outPos, pendingLength);
                    ghashAbsorb(pending, 0, pendingLength);

                    outPos += pendingLength;
                } // else pending is empty

                System.arraycopy(inbuf, pos + len - tagLength, pending, 0, tagLength);// keep tag for now
                pendingLength = tagLength;

                // Everything before the last tagLength bytes of this input is data.
                int processed = len - tagLength;
                consumed += processCtr(inbuf, pos, out, outPos, processed);
                ghashAbsorb(inbuf, pos, processed);

                dataLength += consumed;
            }
        }

        // The temporary buffer is copied back, and in decryption it is then cleared because it
        // holds plaintext.
        if (inbuf == outbuf)
        {
            System.arraycopy(out, 0, outbuf, outOffset, consumed);
            if (opmode == DECRYPT_MODE)
            {
                // If input and output are the same array, out should be cleared after copying data
                SensitiveDataClearer.clearBytes(out);
            }
        }

        return consumed;
    }

    @Override
    public int doFinal(byte[] outbuf, int offset) throws IllegalBlockSizeException
    {
        checkInitialized();

        if (aadAllowed)
        {
            if (aadLength > 0)
            {
                // AAD of a known length was not fully supplied
                throw new IllegalBlockSizeException("Insufficient authenticated data: expected " + aadLength + " bytes.");
            }
            else if (aadProcessed > 0)
            {
                // With no declared AAD length, a buffered partial AAD block is padded and hashed
                // here.
                flushAad();
            }
        }

        int processed = 0;

        // Pads any partial data block and hashes the length block before the tag is formed.
        finishGhash();
        // The tag is E(J0) XOR the GHASH result; restarting at J0 with no leftover keystream makes
        // processCtr yield exactly that.
        keystreamPos = 0;
        // Reset Counter
        System.arraycopy(j0, 0, counter, 0, BLOCK_LENGTH);

        if (opmode == ENCRYPT_MODE)
        {
            // Only the tag, truncated to tagLength, is written, because all data already went out
            // in update.
            processed += processCtr(ghashState.toOctetString(), 0, outbuf, offset, tagLength);
        }
        else
        {
            // Verify MAC
            byte[] tag = new byte[BLOCK_LENGTH];
            // The full 16-byte tag is computed, but only its first tagLength bytes are compared
            // with the held-back bytes.
            processCtr(ghashState.toOctetString(), 0, tag, 0, tag.length);

            if (!ByteUtils.constantTimeEqualsRange(pending, 0, tagLength, tag, 0, tagLength))
            {
                SensitiveDataClearer.clearBytes(tag);
                throw new IllegalBlockSizeException("GCM Authentication failed.");
            }
        }

        // Runs only after a tag is written or verified, since a failed check throws first.
        reInit(null);

        return processed;
    }

    @Override
    public void updateAAD(byte[] data, int offset, int len)
    {
        checkInitialized();

        if (!aadAllowed)
        {
            throw new IllegalStateException("No more authenticated data is expected.");
        }

        // A negative declared length sets no limit here beyond MAX_AAD_LENGTH.
        long remaining = aadLength >= 0 ? (aadLength - aadProcessed) : Long.MAX_VALUE;

        if (len > remaining)
        {
            throw new IllegalStateException("Authenticated data too long: expected " + aadLength + " bytes.");
        }

        if (aadProcessed + len > MAX_AAD_LENGTH)
        {
            throw new CryptoException("The authentication data length must be (2^61 - 1) or less.");
        }

        ghashAbsorb(data, offset, len);
        aadProcessed += len;

        // Once the declared length is met, the partial AAD block is padded and AAD closes, so data
        // starts on a fresh GHASH block.
        if (aadProcessed >= aadLength && aadLength > 0)
        {
            flushAad();
            aadAllowed = false;
        }
    }

    private int consumeAad(byte[] data, int offset, int len)
    {
        // Takes AAD from the front of update input until the declared length is met. Returns the
        // offset where data starts, or -1 when all of len was AAD.
        long remaining = (aadLength - aadProcessed);

        // AAD is complete once len covers the remaining length
        if (len >= remaining)
        {
            ghashAbsorb(data, offset, (int)remaining);
            flushAad();

            aadProcessed = aadLength;
            return (int)(offset + remaining);
        }
        else
        {
            ghashAbsorb(data, offset, len);
            aadProcessed += len;

            return -1;
        }
    }

    /**
     * Feeds GHASH in whole blocks, first filling any buffered partial block and keeping the tail.
     * For example, 5 buffered + 30 new bytes give one block from 5 + 11, one full block of 16, and
     * 3 bytes left buffered.
     */
    private void ghashAbsorb(byte[] data, int offset, int len)
    {
        int consumed = 0;
        if (aadBufferLength > 0 && len >= BLOCK_LENGTH - aadBufferLength)
        {
            int temp = BLOCK_LENGTH - aadBufferLength;
            System.arraycopy(data, offset, aadBuffer, aadBufferLength, temp);
            ghashBlock(aadBuffer, 0);
            offset += temp;
            consumed += temp;
            aadBufferLength = 0;
        }

        while ((consumed + BLOCK_LENGTH) <= len)
        {
            ghashBlock(data, offset);
            offset += BLOCK_LENGTH;
            consumed += BLOCK_LENGTH;
        }

        if (consumed < len)
        {
            System.arraycopy(data, offset, aadBuffer, aadBufferLength, (len - consumed));
            aadBufferLength += (len - consumed);
        }
    }

    private void finishGhash()
    {
        if (aadBufferLength > 0)
        {
            System.arraycopy(ZERO_BLOCK, 0, aadBuffer, aadBufferLength, BLOCK_LENGTH - aadBufferLength);
            ghashBlock(aadBuffer, 0);
        }

        byte[] buffer = new byte[BLOCK_LENGTH];

        // Length block: AAD bit length in the first 8 bytes, data bit length in the last 8.
        System.arraycopy(ByteUtil.toBytes(aadProcessed * 8), 0, buffer, 0, 8);
        System.arraycopy(ByteUtil.toBytes(dataLength * 8), 0, buffer, 8, 8);
        ghashBlock(buffer, 0);
    }

    /**
     * AAD is padded on its own so that data starts a new block.
     */
    private void flushAad()
    {
        if (aadBufferLength > 0)
        {
            System.arraycopy(ZERO_BLOCK, 0, aadBuffer, aadBufferLength, BLOCK_LENGTH - aadBufferLength);
            ghashBlock(aadBuffer, 0);
            aadBufferLength = 0;
        }
    }

    /**
     * One GHASH step: state = (state XOR block) * H.
     */
    private void ghashBlock(byte[] data, int offset)
    {
        block.loadBytes(data, offset);
        block.xor(ghashState);
        hashKey.multiply(block, ghashState);
    }

    // CTR transform, used for both encryption and decryption
    private int processCtr(byte[] inbuf, int offset, byte[] outbuf, int outOffset, int len)
    {
        // Always returns len. Keystream left from an earlier partial block is used before any new
        // counter block.
        int consumed = 0;
        if (keystreamPos > 0)
        {
            // Consume leftover keystream
            int remaining = BLOCK_LENGTH - keystreamPos;
            int temp = len;
            if (temp > remaining)
            {
                temp = remaining;
            }
            for (int x = 0; x < temp; x++)
            {
                outbuf[outOffset + x] = (byte)(inbuf[offset + x] ^ keystream[keystreamPos + x]);
            }
            consumed += temp;
            outOffset += temp;
            offset += temp;
            // Wraps to 0 when the block is used up. For example, keystreamPos 10 and len 20 use 6
            // bytes and reset to 0, then 14 bytes come from a fresh block and keystreamPos becomes
            // 14.
            keystreamPos = (keystreamPos + temp) % BLOCK_LENGTH;
        }

        while ((consumed + BLOCK_LENGTH) <= len)
        {
            // Keystream goes straight into the output and the input is XORed in afterwards, so
            // input and output must not overlap.
            blockCipher.doFinal(counter, 0, outbuf, outOffset);

            xorInto(outbuf, outOffset, inbuf, offset, BLOCK_LENGTH);

            incrementCounter();
            offset += BLOCK_LENGTH;
            outOffset += BLOCK_LENGTH;
            consumed += BLOCK_LENGTH;
        }

        if (consumed < len)
        {
            blockCipher.doFinal(counter, 0, keystream, 0);
            keystreamPos = len - consumed;
            incrementCounter();

            for (int x = 0; x < keystreamPos; x++)
            {
                outbuf[outOffset + x] = (byte)(inbuf[offset + x] ^ keystream[x]);
            }
        }

        return len;
    }

    /**
     * Increments only the last 4 bytes as a 32-bit counter, with no carry into byte 11, e.g. ..00
     * 00 FF FF -> ..00 01 00 00.
     */
    private void incrementCounter()
    {
        // Optimized for 16 byte block cipher
        counter[BLOCK_LENGTH - 1]++;

        if (counter[BLOCK_LENGTH - 1] == 0)
        {
            counter[BLOCK_LENGTH - 2]++;
            if (counter[BLOCK_LENGTH - 2] == 0)
            {
                counter[BLOCK_LENGTH - 3]++;
                if (counter[BLOCK_LENGTH - 3] == 0)
                {
                    counter[BLOCK_LENGTH - 4]++;
                }
            }
        }
    }

    private static void xorInto(byte[] modified, int modPos, byte[] xorVal, int xorPos, int len)
    {
        for (int x = 0; x < len; x++)
        {
            modified[modPos + x] ^= xorVal[xorPos + x];
        }
    }

    @Override
    public void clearSensitiveData()
    {
        super.clearSensitiveData();
        SensitiveDataClearer.clearBytes(iv);
        SensitiveDataClearer.clearBytes(j0);
        SensitiveDataClearer.clear(hashKey);
        SensitiveDataClearer.clearBytes(pending);
        SensitiveDataClearer.clear(ghashState);
        SensitiveDataClearer.clear(block);
        resetState();
        // Declared lengths go back to their defaults along with the cleared key-derived state.
        aadLength = 0;
        tagLength = DEFAULT_TAG_LENGTH;
    }

    @Override
    void setParams(AlgorithmParams params) throws InvalidAlgorithmParameterException
    {
        super.setParams(params);

        if (!(params instanceof AlgInputParams))
        {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }

        AlgInputParams p = (AlgInputParams)params;

        // A packed "iv" takes precedence over the separate entries and uses the layout
        // getAlgorithmParams writes.
        byte[] firstPart = (byte[])p.get("iv");

        if (firstPart != null)
        {
            if (firstPart.length >= HEADER_LENGTH)
            {
                // Read as a signed byte, so a value above 127 becomes negative and fails the
                // tag-length check below.
                tagLength = firstPart[0];
                aadLength = ByteUtil.loadLong(firstPart, 1, 8);

                if (firstPart.length - HEADER_LENGTH > 0)
                {
                    iv = new byte[firstPart.length - HEADER_LENGTH];
                    System.arraycopy(firstPart, HEADER_LENGTH, iv, 0, iv.length);
                }
                else
                {
                    // A header with no IV bytes after it gets a generated IV.
                    iv = SeedGenerator.nextSeed();
                }
            }
            else
            {
                throw new InvalidAlgorithmParameterException(INVALID_IV_MSG + ": full IV must contain at least " +
                    HEADER_LENGTH + " bytes.");
            }
        }
        else
        {
            // Without a packed "iv", tag length defaults to the block size, AAD length to zero and
            // the IV to a generated seed.
            tagLength = AlgParamUtil.getInt(p, "macLen", blockCipher.getBlockSize());
            aadLength = AlgParamUtil.getLong(p, "authDataLen", 0);
            iv = AlgParamUtil.getBytesCopy(p, "rawIv", SeedGenerator.nextSeed());

        }

        if (!(tagLength == 4 || tagLength == 8 || (tagLength >= 12 && tagLength <= 16)))
        {
            throw new InvalidAlgorithmParameterException(INVALID_IV_MSG + ": Allowable authentication tag length is 4, 8 "
                + "or between 12 and 16");
        }

        if (aadLength > MAX_AAD_LENGTH)
        {
            throw new InvalidAlgorithmParameterException(INVALID_IV_MSG + ": The authentication data length must be "
                + "(2^61 - 1)" + "  or less.");
        }
    }

    @Override
    public AlgorithmParams getAlgorithmParams()
    {
        checkInitialized();
        // Packs tag length, AAD length and IV in the layout setParams reads from "iv".
        byte[] firstPart = new byte[HEADER_LENGTH + iv.length];
        firstPart[0] = (byte)tagLength;
        ByteUtil.storeLong(aadLength, firstPart, 1);
        System.arraycopy(iv, 0, firstPart, HEADER_LENGTH, iv.length);

        AlgInputParams result = new AlgInputParamsImpl(module);
        result.set("iv", firstPart);
        return result;
    }

    @Override
    public int getOutputSize(int inputSize)
    {
        // Note: This is an upper-bound - the actual result may depend on
        // how the operation is called
        return inputSize + tagLength;
    }

    @Override
    String getMode()
    {
        return "GCM";
    }

    /**
     * Returns a deep copy of this <tt>GcmMode</tt> instance.
     */
    @Override
    public Object clone()
    {
        // Each mutable array and field element is copied so the two instances never share running
        // state.
        GcmMode copy = (GcmMode)super.clone();
        copy.hashKey = (GaloisElement128)Cloner.cloneObject(this.hashKey);
        copy.block = (GaloisElement128)Cloner.cloneObject(this.block);
        copy.j0 = Cloner.copyBytes(this.j0);
        copy.counter = Cloner.copyBytes(this.counter);
        copy.ghashState = (GaloisElement128)Cloner.cloneObject(this.ghashState);
        copy.aadBuffer = Cloner.copyBytes(this.aadBuffer);
        copy.keystream = Cloner.copyBytes(this.keystream);
        copy.pending = Cloner.copyBytes(this.pending);
        copy.iv = Cloner.copyBytes(this.iv);
        return copy;
    }
}
