package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * A secure PRNG based on SHA1.
 */
public class HashSecureRandom extends AbstractCryptoService implements SecureRandom {
    /** The minimum number of seed bytes used. */
    protected static final int SEED_LENGTH = 20;
    /** Buffer size for pseudo-random input and output. */
    private static final int BUFFER_SIZE = 64;
    /** The seed buffer. */
    private final byte[] seedBuffer = new byte[BUFFER_SIZE];
    /** Buffer for additional seed input, allocated once. */
    private final byte[] outputBuffer = new byte[BUFFER_SIZE];
    /** The number of valid octets in the seed buffer. */
    private int seedLength;
    /** The number of pending additional seed bytes in the output buffer. */
    private int outputOffset;
    /** The current output block. */
    private byte[] state = new byte[SEED_LENGTH * 2];
    /** The block being generated. */
    private byte[] nextState = new byte[SEED_LENGTH * 2];
    /** Indicates whether a first block has been generated. */
    private boolean initialized;
    /** Tells how many unread bytes there are at the end of the <code>state</code> array. */
    private int bytesRemaining;
    /** The message digest engine. */
    private final Sha1Digest digest;
    /** Buffer for storing the digest. */
    private final byte[] digestOutput = new byte[SEED_LENGTH];
    /** Indicates whether the first generated block is discarded. */
    protected boolean reseedEnabled;

    {
        // When set, the first generated block is never handed out.
        reseedEnabled = SelfTestHooks.needsSelfTest();
    }

    /**
     * Constructor.
     *
     * @param module
     *            The module in use.
     */
    public HashSecureRandom(KeyData module) {
        super(module);
        seedLength = 0;
        outputOffset = 0;
        bytesRemaining = 0;
        digest = new Sha1Digest(module);
    }

    @Override
    public synchronized void nextBytes(byte[] array, int off, int len) {
        // Tops the seed up to SEED_LENGTH before every request, and only when it is short.
        autoseed();
        while (len > 0) {
            if (bytesRemaining == 0) {
                generateBlock();
            }
            int length = Math.min(len, bytesRemaining);
            // Unread bytes sit at the end of state. With a 40-byte state and 15 bytes remaining,
            // reading starts at 25.
            int offset = this.state.length - bytesRemaining;
            System.arraycopy(this.state, offset, array, off, length);
            off += length;
            len -= length;
            bytesRemaining -= length;
        }
    }

    @Override
    public void nextBytes(byte[] newByte) {
        nextBytes(newByte, 0, newByte.length);
    }

    /** Generates a new state block. */
    private void generateBlock() {
        // Two SHA-1 outputs fill the 40-byte block, at offsets 0 and 20.
        generateInto(nextState, 0);
        generateInto(nextState, SEED_LENGTH);

        // Pending additional input affects only the block just generated and is then wiped.
        if (outputOffset > 0) {
            SensitiveDataClearer.clearBytes(outputBuffer);
            outputOffset = 0;
        }

        if (initialized) {
            // Zeroed first so that if checkBytes throws, no bytes stay readable.
            bytesRemaining = 0;
            SelfTestHooks.checkBytes(this.state, 0, nextState, 0, this.state.length);
            bytesRemaining = this.state.length;
        } else {
            // The first block is either discarded or served, and in both cases it becomes the
            // comparison baseline for the next block.
            if (reseedEnabled) {
                bytesRemaining = 0;
            } else {
                bytesRemaining = this.state.length;
            }
            initialized = true;
        }

        // The swap puts the old block in nextState, which is wiped below.
        byte[] tmp = state;
        state = nextState;
        nextState = tmp;

        // wipe the bits
        SensitiveDataClearer.clearBytes(nextState);
    }

    /**
     * Generates one digest block into the array.
     *
     * @param array
     *            The target array.
     * @param s
     *            The offset in the target array.
     */
    private void generateInto(byte[] array, int s) {
        byte[] input = new byte[seedLength];
        if (outputOffset == 0) {
            System.arraycopy(seedBuffer, 0, input, 0, seedLength);
        } else {
            // Pending additional input is added, as a big-endian number, to a copy of the seed and
            // never to the seed itself.
            addBlocks(seedBuffer, seedLength, outputBuffer, outputOffset, input);
        }
        byte[] output = hashState(input);
        System.arraycopy(output, 0, array, s, output.length);
        // The digest is folded back into the seed so the next call hashes a different input.
        addToState(seedBuffer, output);
    }

    /**
     * Sets seed = seed + array + 1 as right-aligned big-endian numbers and zeroes array.
     * seedLength must be at least array.length. For example, 0xFF + 0x01 + 1 = 0x101 stores 0x01
     * and carries 1.
     */
    private void addToState(byte[] seed, byte[] array) {
        int seedOffset = seedLength - 1;
        int arrayOffset = array.length - 1;
        int carry = 1;
        while (arrayOffset >= 0) {
            carry += (seed[seedOffset] & 0xff); // each term is strictly less than 0x100
            carry += (array[arrayOffset] & 0xff); // each term is strictly less than 0x100
            array[arrayOffset] = 0;
            seed[seedOffset] = (byte) carry;
            // Carry is at most 0xFF + 0xFF + 1, so after the shift it is 0 or 1.
            carry = carry >>> 8;
            --arrayOffset;
            --seedOffset;
        }
        // A carry out of the top byte is dropped, so the sum wraps modulo 2^(8*seedLength).
        while (carry > 0 && seedOffset >= 0) {
            carry += (seed[seedOffset] & 0xff);
            seed[seedOffset] = (byte) carry;
            carry = carry >>> 8;
            --seedOffset;
        }
    }

    /**
     * Perform the addition step.
     *
     * @param seed
     *            The seed value.
     * @param seedValueLength
     *            The length used.
     * @param array
     *            Additional information
     * @param length
     *            The length to add.
     * @param output
     *            The output buffer.
     */
    private void addBlocks(byte[] seed, int seedValueLength, byte[] array, int length, byte[] output) {
        // Writes seed + array, right-aligned, into the first seedValueLength bytes of output.
        // Array bytes beyond the seed length and a final carry are dropped.
        int seedOffset = seedValueLength - 1;
        int arrayOffset = length - 1;
        int carry = 0;

        while (arrayOffset >= 0 && seedOffset >= 0) {
            carry += (seed[seedOffset] & 0xff); // each term is strictly less than 0x100
            carry += (array[arrayOffset] & 0xff); // each term is strictly less than 0x100
            output[seedOffset] = (byte) carry;
            carry = carry >>> 8;
            --arrayOffset;
            --seedOffset;
        }
        while (carry > 0 && seedOffset >= 0) {
            carry += (seed[seedOffset] & 0xff);
            output[seedOffset] = (byte) carry;
            carry = carry >>> 8;
            --seedOffset;
        }
        // if there are leftover input bytes, need to copy them into the output
        System.arraycopy(seed, 0, output, 0, seedOffset + 1);
    }

    /**
     * absorbSeed caps seedLength at 64, so the zero padding length is never negative. The returned
     * buffer is shared, so the next call overwrites it.
     */
    private byte[] hashState(byte[] input) {
        digest.reset();
        digest.update(input, 0, input.length);
        byte[] buf = new byte[BUFFER_SIZE - input.length];
        digest.update(buf, 0, buf.length);
        digest.writeDigest(digestOutput, 0);
        return digestOutput;
    }

    @Override
    public synchronized void autoseed() {
        // Asks only for the missing bytes. With seedLength 8, this is 12.
        if (seedLength < SEED_LENGTH) {
            byte[] newSeed = EntropyManager.getSeed(SEED_LENGTH - seedLength);
            absorbSeed(newSeed);
            SensitiveDataClearer.clearBytes(newSeed);
        }
    }

    @Override
    public synchronized void setSeed(byte[] newSeed) {
        // A null or empty seed is ignored.
        if ((newSeed == null) || (newSeed.length == 0)) {
            return;
        }
        // The seed buffer is filled first, and the rest becomes additional input.
        int offset = absorbSeed(newSeed);
        absorbSeedFrom(newSeed, offset);
    }

    /**
     * Pull in the new seed.
     *
     * @param newSeed
     *            The seed bytes.
     * @return the number of bytes taken into the seed buffer.
     */
    private int absorbSeed(byte[] newSeed) {
        // Below 20 bytes this may take up to 64 - seedLength. From 0, a 100-byte seed gives 64
        // here and leaves 36 as additional input.
        if (seedLength >= SEED_LENGTH) {
            return 0;
        }
        final int length = Math.min(newSeed.length, BUFFER_SIZE - seedLength);
        System.arraycopy(newSeed, 0, seedBuffer, seedLength, length);
        seedLength += length;
        return length;
    }

    /** Adds the remaining seed bytes as additional input. */
    private void absorbSeedFrom(byte[] newSeed, int offset) {
        if (offset >= newSeed.length) {
            return;
        }
        // Unread output is dropped so that later output reflects the new input.
        bytesRemaining = 0;
        while (offset < newSeed.length) {
            // A full additional-input buffer is absorbed by generating a block, whose output is
            // discarded.
            if (outputOffset == seedLength) {
                this.generateBlock();
                bytesRemaining = 0;
            }
            final int length = Math.min(seedLength - outputOffset, newSeed.length - offset);
            System.arraycopy(newSeed, offset, outputBuffer, outputOffset, length);
            outputOffset += length;
            offset += length;
        }
    }

    @Override
    public void selfTest() {
        // NO-OP
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clear(digest);
        SensitiveDataClearer.clearBytes(seedBuffer);
        SensitiveDataClearer.clearBytes(outputBuffer);
        SensitiveDataClearer.clearBytes(state);
        SensitiveDataClearer.clearBytes(nextState);
        SensitiveDataClearer.clearBytes(digestOutput);
        seedLength = 0;
        outputOffset = 0;
        bytesRemaining = 0;
    }

    @Override
    public void setAlgorithmParams(AlgorithmParams config) throws InvalidAlgorithmParameterException {
        // NO-OP
    }

    @Override
    public void setOperationalParameters(AlgorithmParams config) throws InvalidAlgorithmParameterException {
        // NO-OP
    }

    @Override
    public SecureRandom newInstance() {
        // Seeding the child consumes 20 bytes of this generator's output.
        HashSecureRandom result = new HashSecureRandom(module);
        byte[] newSeed = new byte[SEED_LENGTH];
        this.nextBytes(newSeed);
        result.setSeed(newSeed);
        SensitiveDataClearer.clearBytes(newSeed);
        return result;
    }

    /**
     * Replaces this instance on serialization with a freshly seeded one.
     *
     * @return the instance.
     */
    public Object writeReplace() {
        // The serialized object is a child seeded from this generator, never this instance's
        // state.
        return this.newInstance();
    }

    /**
     * Replaces the deserialized object with a new, autoseeded instance.
     *
     * @return the new instance.
     */
    public Object readResolve() {
        // Deserialized state is discarded, and the result is seeded afresh from EntropyManager.
        HashSecureRandom result = new HashSecureRandom(module);
        result.autoseed();
        return result;
    }
}
