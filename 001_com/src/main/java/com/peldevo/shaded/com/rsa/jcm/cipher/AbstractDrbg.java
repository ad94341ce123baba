/*
 * Implements a deterministic random bit generator behind the SecureRandom interface, leaving
 * seeding, reseeding, output and self-testing to abstract hooks. The public entry points are
 * synchronized, and most of them instantiate the generator on first use. Instantiation draws
 * entropy and a nonce, joins them with an optional personalization string into initialSeed, then
 * calls initEngine. Caller seeds and additional input collect in a 1024-byte buffer, which is
 * collapsed into a digest when it would overflow. A failed self-test sets a flag that blocks
 * output, and zeroizeState wipes the key material and returns the object to the uninstantiated
 * state.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.util.Arrays;

public abstract class AbstractDrbg extends AbstractCryptoService
        implements
            SecureRandom {

    static final String SELF_TEST_FAILED_MESSAGE =
            "This DRBG failed a self-test. No more pseudorandom bytes can "
            + "be generated.";

    /**
     * Limit of 2^48 checked in checkReseed against reseedCounter plus the output blocks of the
     * coming request.
     */
    static final long RESEED_LIMIT = 1L << 48;

    /**
     * nextBytes rejects any request above 65536 bytes rather than splitting it, so 65536 passes
     * and 65537 throws.
     */
    static final int MAX_REQUEST_BYTES = 1 << 16;

    /**
     * Capacity of buffer; absorbAdditionalInput digests the buffered data instead of appending
     * once this would be exceeded.
     */
    static final int BUFFER_SIZE = 1024;

    /**
     * Entropy modes chosen by entropyType in getEntropy: the normal mode reads EntropyManager, the
     * fixed mode builds an array whose first byte is the strength argument, and the failing mode
     * throws IllegalStateException.
     */
    static final int ENTROPY_NORMAL = 0;

    static final int ENTROPY_FIXED = 1;

    static final int ENTROPY_FAILING = 2; // simulate failure of the
                                          // entropy source

    boolean instantiated;

    /**
     * Set when runSelfTest throws; nothing shown here resets it, and zeroizeState leaves it
     * untouched.
     */
    boolean failed;

    byte[] key;

    byte[] state;

    byte[] nonce;

    long reseedCounter;

    /**
     * Holds 112, 128, 192 or 256 after setSecurityStrength, and 0 after zeroizeState until
     * instantiate rounds it again.
     */
    int securityStrength;

    int entropyType = ENTROPY_NORMAL;

    byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * Number of valid bytes at the start of buffer.
     */
    int bufferLength;

    /**
     * When true, checkReseed reseeds before every request regardless of the counter.
     */
    boolean predictionResistance;

    boolean fipsEnabled;

    boolean selfTested;

    byte[] entropyInput;

    /**
     * Concatenation of entropy, nonce and personalization string from the last instantiation;
     * checkSeedDistinct compares seeds against it.
     */
    byte[] initialSeed;

    /**
     * Created on the first buffer overflow in digestInput and reused after that.
     */
    BlockDigest digest = null;


    AbstractDrbg(CryptoContext2 ctx, int strength) {
        super(ctx);
        fipsEnabled = SelfTestHooks.needsSelfTest();
        // Rounds the requested strength up to a supported level; a strength above 256 throws.
        setSecurityStrength(strength);
    }


    /**
     * Conducts a self-test of the engine.
     */
    @Override
    public synchronized void selfTest() {
        // Once failed, every later call throws at once without running the test again.
        if (failed) {
            throw new SecurityException(SELF_TEST_FAILED_MESSAGE);
        }
        try {
            runSelfTest();
        } catch (Exception e) {
            // Any exception from runSelfTest marks the generator failed, so nextBytes refuses
            // output from then on.
            failed = true;
            throw new SecurityException(SELF_TEST_FAILED_MESSAGE + ": "
                    + e.getMessage());
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void autoseed() {
        setSeed(null);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void nextBytes(byte[] out) {
        nextBytes(out, 0, out.length);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setSeed(byte[] seed) {
        // Instantiates without a personalization string first; a null seed then triggers a reseed
        // from fresh entropy, while other bytes are only buffered through appendSeed.
        if (!instantiated) {
            instantiate(null);
        }
        if (seed == null) {
            reseed();
        } else {
            appendSeed(seed);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void nextBytes(byte[] out, int offset,
            int length) {
        // Uses the same lazy instantiation as setSeed, so parameters can no longer be set through
        // setAlgorithmParams afterwards.
        if (!instantiated) {
            instantiate(null);
        }
        if (failed) {
            throw new SecurityException(SELF_TEST_FAILED_MESSAGE);
        }
        if (length > MAX_REQUEST_BYTES) {
            throw new SecurityException(
                    "Number of requested bytes must not exceed 2^16.");
        }
        generate(out, offset, length);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setOperationalParameters(AlgorithmParams params)
                                                                             throws InvalidAlgorithmParameterException {
        // Only AlgInputParams is accepted; null is rejected by the same branch.
        if ((params != null) && (params instanceof AlgInputParams)) {
            applyInputParams((AlgInputParams) params);
        } else {
            throw new InvalidAlgorithmParameterException(
                    "Parameters object invalid for algorithm.");
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setAlgorithmParams(AlgorithmParams algParams)
                                                                           throws InvalidAlgorithmParameterException {
        // Parameters are accepted only before instantiation, including the lazy one done by
        // nextBytes, setSeed or applyInputParams.
        if (instantiated) {
            throw new SecurityException("Algorithm parameters have already "
                    + "been set.");
        }
        if (algParams != null && !(algParams instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException(
                    "Parameters object invalid for algorithm.");
        }
        byte[] personalizationStr = null;
        if (algParams != null) {
            AlgInputParams params = (AlgInputParams) algParams;
            // Strength defaults to the current value and the personalization string to an empty
            // array; with null parameters, instantiate gets null instead.
            setSecurityStrength(AlgParamUtil.getInt(params,
                    "securityStrength", securityStrength));
            personalizationStr = AlgParamUtil.getBytes(params,
                    "personalizationString", new byte[0]);
        }
        instantiate(personalizationStr);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void clearSensitiveData() {
        zeroizeState();
    }


    /**
     * @return the SecureRandom instance.
     */
    public Object writeReplace() {
        // Serialization writes a copy made by copyInstance, and readResolve swaps in whatever
        // restoreInstance builds.
        return newInstance();
    }


    /**
     * @return the SecureRandom instance.
     */
    @Override
    public SecureRandom newInstance() {
        return copyInstance();
    }


    /**
     * @return the restored instance.
     */
    public Object readResolve() {
        return restoreInstance();
    }


    abstract void runSelfTest();


    abstract void initEngine();


    abstract void reseed();


    abstract void generateBytes(byte[] out, int offset, int length)
                                                                   throws InvalidAlgorithmParameterException,
                                                                   InvalidKeyException;


    abstract SecureRandom copyInstance();


    abstract Object restoreInstance();


    abstract int getOutputLength();


    void setSecurityStrength(int strength)
                                          throws InvalidAlgorithmParameterException {
        // Rounds up to the next supported level: 100 gives 112, 150 gives 192, 256 stays 256 and
        // 257 throws.
        if (strength <= 112) {
            securityStrength = 112;
        } else if (strength <= 128) {
            securityStrength = 128;
        } else if (strength <= 192) {
            securityStrength = 192;
        } else if (strength <= 256) {
            securityStrength = 256;
        } else {
            throw new InvalidAlgorithmParameterException(
                    "Strength parameter is too large.");
        }
    }


    // called on instantiation
    void deriveSeedMaterial(byte[] entropyInput, byte[] nonce,
            byte[] personalizationString) {
        // A null personalization string becomes an empty array, so concat always receives three
        // arrays.
        byte[] ps = new byte[0];
        if (personalizationString != null) {
            ps = personalizationString;
        }
        initialSeed = ByteUtils.concat(entropyInput, nonce, ps);
    }


    byte[] getEntropy(int strength, int bytes) {
        // The strength argument is used only in the fixed mode.
        if (entropyType == ENTROPY_NORMAL) {
            return EntropyManager.getSeed(bytes);
        }
        if (entropyType == ENTROPY_FIXED) {
            byte[] entropyInput = new byte[bytes];
            entropyInput[0] = (byte) strength;
            return entropyInput;
        }
        if (entropyType == ENTROPY_FAILING) {
            throw new IllegalStateException("Testing entropy failure.");
        }
        throw new IllegalArgumentException("Unknown entropy type.");
    }


    void instantiate(byte[] personalizationStr)
                                               throws InvalidAlgorithmParameterException {
        // zeroizeState leaves no buffer and strength 0: the buffer is allocated again and the
        // strength rounded up as the constructor does.
        if (buffer == null) {
            buffer = new byte[BUFFER_SIZE];
            setSecurityStrength(securityStrength);
        }
        // Entropy is the strength in bits rounded up to whole bytes, and the nonce is half of
        // that: at 128 this gives 16 and 8 bytes, and at 112 it gives 14 and 7 bytes.
        byte[] entropyInput = getEntropy(securityStrength,
                (securityStrength + 7) / 8);
        byte[] nonce = getEntropy((securityStrength / 2 + 7) / 8,
                (securityStrength / 2 + 7) / 8);
        deriveSeedMaterial(entropyInput, nonce, personalizationStr);

        try {
            initEngine();
        } catch (InvalidKeyException e) {
            // instantiated is still false when initEngine fails, so the next call tries to
            // instantiate again.
            throw new SecurityException(e.getMessage());
        }
        instantiated = true;
    }


    /**
     * Each array is wiped before its reference is dropped, so the old bytes are overwritten and
     * not merely released.
     */
    void zeroizeState() { // reset to uninitialized state
        SensitiveDataClearer.clearBytes(nonce);
        SensitiveDataClearer.clearBytes(key);
        SensitiveDataClearer.clearBytes(state);
        reseedCounter = 0;
        nonce = null;
        key = null;
        state = null;
        predictionResistance = false;
        // The next instantiate calls setSecurityStrength(0), which gives 112, so a strength chosen
        // earlier, such as 256, is not restored.
        securityStrength = 0;
        clearBuffer();
        SensitiveDataClearer.clearBytes(initialSeed);
        SensitiveDataClearer.clearBytes(entropyInput);
        // clear digest
        SensitiveDataClearer.clear(digest);
        buffer = null;
        initialSeed = null;
        entropyInput = null;
        instantiated = false;
    }


    void clearBuffer() {
        SensitiveDataClearer.clearBytes(buffer);
        bufferLength = 0;
    }


    void applyInputParams(AlgInputParams params)
                                                throws InvalidAlgorithmParameterException {
        int requestedStrength = AlgParamUtil.requireInt(params,
                "securityStrength");
        // The requested strength must lie between 1 and the instantiated strength, so asking for
        // 192 from a 128-strength instance throws.
        if (requestedStrength > securityStrength) {
            throw new InvalidAlgorithmParameterException(
                    "Requested Security Strength too large for "
                            + "instantiated algorithm: " + requestedStrength
                            + " (>" + securityStrength + ").");
        }
        if (requestedStrength <= 0) {
            throw new InvalidAlgorithmParameterException(
                    "Requested Security Strength must be positive.");
        }
        // Validation happens before instantiation, so rejected parameters never trigger it.
        if (!instantiated) {
            instantiate(null);
        }
        byte[] additionalInput = AlgParamUtil.getBytes(params,
                "additionalInput", new byte[0]);
        if (additionalInput.length > 0) {
            absorbAdditionalInput(additionalInput);
        }
        int predictionResistanceInt = AlgParamUtil.getInt(params,
                "predictionResistance", 0);
        // Only the value 1 turns prediction resistance on; any other value, including the default
        // 0, turns it off on every call.
        predictionResistance = (predictionResistanceInt == 1);
    }


    /**
     * Updates the buffer with additional input. If the new length is over the
     * buffer size, the buffered data and the input are hashed and the digest
     * is stored in the buffer itself.
     */
    void absorbAdditionalInput(byte[] additionalInput) {
        // With 1000 bytes buffered, a 30-byte input makes 1030, which exceeds 1024, so the buffer
        // and the input are replaced by their digest.
        if (additionalInput.length + bufferLength > BUFFER_SIZE) {
            digestInput(additionalInput);
        } else {
            System.arraycopy(additionalInput, 0, buffer, bufferLength,
                    additionalInput.length); // add to buffer
            bufferLength += additionalInput.length;
        }
    }


    private void digestInput(byte[] additionalInput) {
        // Resetting a reused digest keeps data from an earlier overflow out of this one.
        if (digest == null) {
            digest = new Sha512Digest(module);
        } else {
            digest.reset();
        }
        if (bufferLength > 0) {
            digest.update(buffer, 0, bufferLength);
        }
        digest.update(additionalInput, 0, additionalInput.length);
        // The digest reads the buffered bytes before its result overwrites the buffer, and
        // bufferLength becomes the digest length.
        bufferLength = digest.digest(buffer, 0);

    }


    void appendSeed(byte[] seed) {
        absorbAdditionalInput(seed);
    }


    void checkSeedDistinct(byte[] seed) {
        // Arrays.equals also treats two nulls as equal, so a null seed fails here while
        // initialSeed is null.
        if (Arrays.equals(seed, initialSeed)) {
            throw new SecurityException(
                    "Seed and initial seed are the same.");
        }
    }


    void checkReseed(int requestedBytes)
                                        throws InvalidAlgorithmParameterException {
        int outLen = getOutputLength();
        // Ceiling division turns bytes into output blocks: 100 bytes with a 32-byte output length
        // gives 4 blocks.
        int cByteReq = (requestedBytes + outLen - 1) / outLen;
        if ((reseedCounter + cByteReq > RESEED_LIMIT)
                || predictionResistance) {
            reseed();
        }
    }


    void generate(byte[] out, int offset, int length) {
        try {
            // Zero and negative lengths skip generateBytes entirely.
            if (length > 0) {
                generateBytes(out, offset, length);
            }
        } catch (InvalidAlgorithmParameterException e) {
            // Checked engine exceptions become SecurityException, with the cause included as text.
            throw new SecurityException("Unable to generate random data\n "
                    + "cause:" + e);
        } catch (InvalidKeyException e) {
            throw new SecurityException("Unable to generate random data\n "
                    + "cause:" + e);
        }
    }

}
