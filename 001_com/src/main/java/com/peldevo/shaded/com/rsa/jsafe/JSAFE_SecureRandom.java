/*
 * Adapts a generator from a crypto module into a java.security.SecureRandom. The factories either
 * try each device parsed from the device string until one creates the requested mode, wrapping
 * generators from devices other than PKCS #11, or take the module of a PKCS #11 session and accept
 * only RNG. Algorithm parameters are applied lazily under the initialized flag: at most once,
 * either at construction for some algorithms or on the first seeding, generation, self-test, clone
 * or operational-parameter call. After that, setAlgorithmParameters is rejected until
 * clearSensitiveData resets the flag.
 */
package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.cryptoj.core.BaseElement;
import com.peldevo.shaded.com.rsa.cryptoj.core.ByteWiper;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoModuleException;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleRegistry;
import com.peldevo.shaded.com.rsa.cryptoj.core.RandomAlgorithm;
import com.peldevo.shaded.com.rsa.cryptoj.core.RandomWrappers;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class JSAFE_SecureRandom extends SecureRandom implements Cloneable {

    /**
     * Source of every byte, seed and self-test. A clone gets its own generator from newInstance
     * instead of sharing this reference.
     */
    private com.peldevo.shaded.com.rsa.crypto.SecureRandom cryptoRandom;
    /**
     * When null, the object acts as a dummy random: getAlgorithm reports "DummyRandom", parameter
     * setters return without effect and parameter getters return empty arrays.
     */
    private RandomAlgorithm algorithmSpec;
    /**
     * Holds the device argument exactly as passed to the factory, which may name several devices,
     * not just the one that created the generator; session instances store the PKCS #11 name.
     */
    private String device;
    /**
     * True once parameters have been applied or are deemed not needed. It stops
     * applyAlgorithmParams from running twice and makes setAlgorithmParameters throw.
     */
    private boolean initialized;

    /**
     * Constant returned unchanged by getMode.
     */
    private final static long MODE = 0x1L;

    private static final String NO_TRANSFORMATION_MESSAGE = "Cannot instantiate: no transformation given.";
    private static final String NO_DEVICE_MESSAGE = "Algorithm not supported on any devices: ";

    /**
     * The initialized argument is false for device lookups and true for sessions. When it is
     * false, the algorithm name decides whether parameters are applied now or on first use.
     */
    JSAFE_SecureRandom(final com.peldevo.shaded.com.rsa.crypto.SecureRandom theCryptoRandom,
                       final RandomAlgorithm theAlgorithmSpec,
                       final String theDevice,
                       final boolean theInitializedVal) {

        cryptoRandom = theCryptoRandom;
        algorithmSpec = theAlgorithmSpec;
        device = theDevice;
        initialized = theInitializedVal;

        // parameters are otherwise applied on first access
        if (theAlgorithmSpec != null && !theInitializedVal) {
            // FIPS186Random is only marked as initialized without applying its parameters.
            // For other mechanisms that ask for it, apply the parameters now
            if ("FIPS186Random".equals(theAlgorithmSpec.getStandardName())) {
                // FIPS186Random is marked done without calling setAlgorithmParams, so its
                // parameters are never pushed to the generator later either.
                initialized = true;
            } else if (theAlgorithmSpec.applyParamsOnCreate()) {
                applyAlgorithmParams();
            }
        }
    }

    /**
     * The flag is set before setAlgorithmParams runs, so if that call throws, the flag stays true
     * and later calls will not retry the parameters.
     */
    private synchronized void applyAlgorithmParams() {

        if (!initialized) {
            initialized = true;

            // Apply parameters if not just dummy random
            if (algorithmSpec != null) {
                AlgInputParams params = algorithmSpec.getAlgInputParams();

                cryptoRandom.setAlgorithmParams(params);
            }
        }
    }

    public static SecureRandom getInstance(final String algorithmMode, final String theDevice)
            throws NoSuchAlgorithmException {

        // Uses whatever FIPS context is current for the calling code.
        return createFromContext(algorithmMode, theDevice, GlobalFipsContext.getCurrentContext());
    }

    public static SecureRandom getInstance(final String algorithmMode,
                                           final String theDevice,
                                           final FIPS140Context context)
            throws NoSuchAlgorithmException {

        return createFromContext(algorithmMode, theDevice, context.getCryptoContext());
    }

    private static JSAFE_SecureRandom createFromContext(final String algorithmMode,
                                                        final String theDevice,
                                                        final FipsContext fipsContext)
            throws NoSuchAlgorithmException {

        try {

            // Devices are tried in the order parsed, and the first one that succeeds wins.
            final Device[] theDeviceList = JSAFE_Object.parseAlgorithms(theDevice);

            for (final Device device : theDeviceList) {
                try {

                    final CryptoModule currentModule = ModuleRegistry.getModule(fipsContext, device);

                    final RandomAlgorithm alg = RandomAlgorithm.getInstance(currentModule, algorithmMode);
                    final String standardName = alg.getStandardName();

                    com.peldevo.shaded.com.rsa.crypto.SecureRandom theRandom =
                            currentModule.newSecureRandom(standardName);

                    // randoms from devices other than PKCS #11 are wrapped
                    if (device != Device.PKCS11) {
                        if (standardName.equalsIgnoreCase("FIPS186Random")) {
                            theRandom = RandomWrappers.FIPS186.wrap(theRandom);
                        } else if (!standardName.equalsIgnoreCase("RNG")) {
                            theRandom = RandomWrappers.DEFAULT.wrap(theRandom);
                        }
                    }

                    // Passing false lets the constructor choose between eager and lazy parameter
                    // application.
                    return new JSAFE_SecureRandom(theRandom, alg, theDevice, false);
                } catch (final com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException |
                        CryptoModuleException e) {
                    // Try the next device
                    // We are just trying to find the first device we can instantiate the requested random with
                }
            }
            // Reached when every device failed or the list was empty. The catch below turns this
            // into NoSuchAlgorithmException.
            throw new JSAFE_UnimplementedException(NO_DEVICE_MESSAGE + algorithmMode);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new NoSuchAlgorithmException("Algorithm not supported: " + algorithmMode);
        } catch (final JSAFE_UnimplementedException e) {
            throw new NoSuchAlgorithmException("Algorithm not supported: " + algorithmMode);
        } catch (final JSAFE_InvalidParameterException e) {
            // Only this case keeps the underlying message; the others report the mode name.
            throw new NoSuchAlgorithmException(e.getMessage());
        } catch (final com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException e) {
            throw new NoSuchAlgorithmException("Algorithm not supported: " + algorithmMode);
        }
    }

    public static JSAFE_SecureRandom getInstance(final String algorithmMode, final JSAFE_Session session)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        return createFromSession(algorithmMode, session);
    }

    private static JSAFE_SecureRandom createFromSession(final String algorithmMode, final JSAFE_Session session)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {

        // A null mode fails before any session check.
        if (algorithmMode == null) {
            throw new JSAFE_UnimplementedException(NO_TRANSFORMATION_MESSAGE);
        }

        // Only supports RNG for the P11 impl
        if (!algorithmMode.equalsIgnoreCase("RNG")) {
            throw new JSAFE_UnimplementedException(NO_DEVICE_MESSAGE + algorithmMode);
        }

        try {

            // Inside the try, yet not caught by its handler, so it propagates as thrown.
            if (session == null) {
                throw new JSAFE_UnimplementedException(NO_DEVICE_MESSAGE + algorithmMode);
            }

            final CryptoModule currentModule = session.getCryptoModule();

            final RandomAlgorithm alg = RandomAlgorithm.getInstance(currentModule, algorithmMode);

            final com.peldevo.shaded.com.rsa.crypto.SecureRandom theRandom =
                    currentModule.newSecureRandom(alg.getStandardName());

            // Marked initialized, so applyAlgorithmParams never runs for session randoms and
            // setAlgorithmParameters always throws.
            return new JSAFE_SecureRandom(theRandom, alg, Device.PKCS11.toString(), true);
        } catch (final com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException |
                com.peldevo.shaded.com.rsa.cryptoj.core.CryptoModuleException e) {
            throw new JSAFE_UnimplementedException(NO_DEVICE_MESSAGE + algorithmMode);
        }
    }

    public String getDevice() {
        return device;
    }

    public String[] getDeviceList() {
        return new String[]{ device };
    }

    public synchronized int[] getAlgorithmParameters() {

        if (algorithmSpec == null) {
            return new int[0];
        } else {
            return algorithmSpec.getAlgorithmParameters();
        }
    }

    public void setAlgorithmParameters(final int[] algorithmParameters)
            throws JSAFE_InvalidParameterException  {
        setAlgorithmParameters(algorithmParameters, null);
    }

    public synchronized void setAlgorithmParameters(final int[] algorithmParameters,
                                                    final byte[][] integerResults)
            throws JSAFE_InvalidParameterException {

        // A dummy random ignores parameters without error.
        if (algorithmSpec == null) {
            return;
        }

        // Parameters can be changed only before the first use, for example before the first
        // nextBytes or setSeed.
        if (initialized) {
            throw new JSAFE_InvalidParameterException("Algorithm has already been instantiated.");
        }

        algorithmSpec.setAlgorithmParameters(algorithmParameters, integerResults);

        try {
            // The flag is false here, so this pushes the new parameters to the generator
            // immediately and locks them.
            applyAlgorithmParams();
        } catch (final InvalidAlgorithmParameterException e) {
            throw new JSAFE_InvalidParameterException(e.getMessage());
        }
    }

    public synchronized int[] getOperationalParameters() {

        // Null operational parameters become an empty array, so callers never receive null.
        if (algorithmSpec == null || algorithmSpec.getOperationalParameters() == null) {
            return new int[0];
        } else {
            return algorithmSpec.getOperationalParameters();
        }
    }

    public synchronized void setOperationalParameters(final int[] operationalParameters)
            throws JSAFE_InvalidUseException, JSAFE_InvalidParameterException {

        // Algorithm parameters must reach the generator before operational ones, so any pending
        // ones are applied first.
        applyAlgorithmParams();

        if (algorithmSpec == null) {
            return;
        }

        try {
            algorithmSpec.setOperationalParameters(operationalParameters);
            cryptoRandom.setOperationalParameters(algorithmSpec.getOperationalInputParams());
        } catch (final InvalidAlgorithmParameterException e) {
            throw new JSAFE_InvalidParameterException(e);
        }
    }

    @Override
    public String getAlgorithm() {
        return algorithmSpec == null ? "DummyRandom" : algorithmSpec.getAlgorithm();
    }

    public long getMode() {
        return MODE;
    }

    public void seed(final byte[] seedSource) {
        setSeed(seedSource);
    }

    public void extraSeed(final byte[] seedSource) throws JSAFE_InputException {
        setSeed(seedSource);
    }

    public void autoseed() {
        applyAlgorithmParams();
        cryptoRandom.autoseed();
    }

    @Override
    public void setSeed(final long seed) {

        // A seed of zero is ignored, and the null check covers calls made before the fields are
        // assigned, such as from superclass construction.
        if (cryptoRandom != null && seed != 0) {
            try {
                // Any conversion or seeding failure surfaces as an unchecked SecurityException.
                setSeed(BaseElement.toByteArray(seed));
            } catch (final Exception e) {
                throw new SecurityException(e.getMessage());
            }
        }
    }

    @Override
    public void setSeed(final byte[] seed) {
        // Applying first ensures the seed feeds a generator that already has its configured
        // parameters.
        applyAlgorithmParams();
        cryptoRandom.setSeed(seed);
    }

    @Override
    public void nextBytes(final byte[] bytes) {
        applyAlgorithmParams();
        cryptoRandom.nextBytes(bytes);
    }

    /**
     * Works on any SecureRandom, drawing two bytes through its nextBytes.
     */
    public static short nextShort(final SecureRandom random) {

        final byte[] rand = new byte[2];
        random.nextBytes(rand);

        // Little-endian: bytes {0x34, 0x12} give 0x1234, and the cast keeps the low 16 bits as a
        // signed short.
        final int tmp = (rand[0] & 0xFF) | ((rand[1] & 0xFF) << 8);

        // The temporary bytes are wiped so the random material does not linger in memory.
        ByteWiper.wipe(rand);

        return (short)tmp;
    }

    public short nextShort() {

        final byte[] rand = new byte[2];
        generateRandomBytes(rand, 0, 2);

        // Same little-endian assembly as the static helper, but the bytes come from this object's
        // generator.
        final int tmp = (rand[0] & 0xFF) | ((rand[1] & 0xFF) << 8);

        ByteWiper.wipe(rand);

        return (short)tmp;
    }

    @Override
    public int nextInt() {

        final byte[] rand = new byte[4];
        generateRandomBytes(rand, 0, 4);

        // Little-endian: bytes {0x01, 0x00, 0x00, 0x00} give 1, and {0xFF, 0xFF, 0xFF, 0xFF} give
        // -1.
        final int tmp = (rand[0] & 0xFF) | ((rand[1] & 0xFF) << 8)
                | ((rand[2] & 0xFF) << 16) | ((rand[3] & 0xFF) << 24);

        ByteWiper.wipe(rand);

        return tmp;
    }

    @Override
    public long nextLong() {

        final byte[] temp = new byte[8];
        generateRandomBytes(temp, 0, 8);

        // Each byte is masked before widening so that sign extension cannot set the high bits, and
        // byte 7 lands in bits 56 to 63.
        final long tmp = (temp[0] & 0xFF) | (long)(temp[1] & 0xFF) << 8 |
                (long)(temp[2] & 0xFF) << 16 | (long)(temp[3] & 0xFF) << 24 |
                (long)(temp[4] & 0xFF) << 32 | (long)(temp[5] & 0xFF) << 40 |
                (long)(temp[6] & 0xFF) << 48 | (long)(temp[7] & 0xFF) << 56;

        ByteWiper.wipe(temp);

        return tmp;
    }

    @Override
    public double nextDouble() {
        // Clearing the sign bit makes the bit pattern positive. For example, 0x3FF0000000000000
        // decodes to 1.0. Zero, infinity and NaN are redrawn recursively, so the result is any
        // positive finite double, not one limited to below 1.
        final long tmp = nextLong() & 0x7fffffffffffffffL;

        if (tmp == 0 || (tmp & 0x7ff0000000000000L) == 0x7ff0000000000000L) {
            return nextDouble();
        } else {
            return Double.longBitsToDouble(tmp);
        }
    }

    @Override
    public float nextFloat() {
        // Float counterpart: 0x3F800000 gives 1.0f, while zero and an all-ones exponent (infinity
        // or NaN) trigger a redraw.
        final int tmp = nextInt() & 0x7fffffff;

        // Check for non numbers
        if (tmp == 0 || (tmp & 0x7f800000) == 0x7f800000) {
            return nextFloat();
        } else {
            return Float.intBitsToFloat(tmp);
        }
    }

        /*----------------------------------------------------------------------*/
        /* Java Developer Extensions */

    public byte[] generateRandomBytes(final int length) {
        applyAlgorithmParams();

        // A negative length makes the array allocation throw NegativeArraySizeException.
        final byte[] tmp = new byte[length];
        cryptoRandom.nextBytes(tmp);

        return tmp;
    }

    public void generateRandomBytes(final byte[] data,
                                    final int offset,
                                    final int length) {

        applyAlgorithmParams();
        cryptoRandom.nextBytes(data, offset, length);
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // super.clone copies the initialized flag, which this call guarantees is true. As a
        // result, the clone never applies parameters to its replacement generator.
        applyAlgorithmParams();

        final JSAFE_SecureRandom newRand = (JSAFE_SecureRandom)super.clone();

        // Replaces the shallow-copied reference with the result of newInstance.
        newRand.cryptoRandom = cryptoRandom.newInstance();
        // The spec is cloned rather than shared, so parameter changes on one copy do not go
        // through the same spec object.
        newRand.algorithmSpec = (RandomAlgorithm)(algorithmSpec == null ? null : algorithmSpec.clone());
        newRand.device = device;

        return newRand;
    }

    public void selfTest() {
        applyAlgorithmParams();
        cryptoRandom.selfTest();
    }

    public void clearSensitiveData() {
        // Resetting the flag makes the next use push the algorithm parameters to the generator
        // again.
        initialized = false;
        cryptoRandom.clearSensitiveData();
    }

    /**
     * Package-level access to the underlying generator, bypassing the lazy parameter application.
     */
    com.peldevo.shaded.com.rsa.crypto.SecureRandom getCryptoRandom() {
        return cryptoRandom;
    }
}
