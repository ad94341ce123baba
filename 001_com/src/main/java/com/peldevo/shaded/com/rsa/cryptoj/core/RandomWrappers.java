/*
 * Wraps a module random so that it is seeded exactly once before its first output or child
 * instance, unless a caller seeds it first. The FIPS186 form seeds it with 20 bytes from the
 * entropy source, which are wiped after use, and the DEFAULT form calls the random's own autoseed.
 * The wrapper's seeded flag is shared state: a caller's setSeed or autoseed sets it, and
 * clearSensitiveData clears it, so seeding happens again later. nextSeed builds non-secret seed
 * material from process readings.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Wrappers that seed a module random on its first use when the caller has given no seed: FIPS186
 * feeds a FIPS 186 generator a seed from the entropy source, DEFAULT has a DRBG seed itself
 * (autoseed). {@link #prepare(SecureRandom)} seeds a wrapped random before it is handed to a
 * generator.
 */
public final class RandomWrappers
{
    /** Seeds with entropy-source bytes. */
    public static final RandomWrappers FIPS186 = new RandomWrappers(true);

    /** Seeds through the random's own autoseed. */
    public static final RandomWrappers DEFAULT = new RandomWrappers(false);

    /** Seed length, in bytes, given to a FIPS 186 generator. */
    private static final int SEED_LENGTH = 20;

    /**
     * When true, the wrapper feeds entropy-source bytes; otherwise it relies on the random's
     * autoseed.
     */
    private final boolean explicitSeed;

    private RandomWrappers(boolean explicitSeed)
    {
        this.explicitSeed = explicitSeed;
    }

    /**
     * @return the random, wrapped so that it seeds itself on first use
     */
    public SecureRandom wrap(SecureRandom random)
    {
        // A null random passes through as null.
        return random == null ? null : new SeedingRandom(random, explicitSeed);
    }

    /**
     * Seeds a wrapped random that has not been seeded yet; other randoms are left as they are.
     */
    public static void prepare(SecureRandom random)
    {
        // prepare lets a caller seed a wrapped random before handing it to a generator; anything
        // not wrapped here is left as it is.
        if (random instanceof SeedingRandom) {
            ((SeedingRandom) random).ensureSeeded();
        }
    }

    /**
     * @return seed material of the running process: clock readings and object identities; not
     *         secret, mixed with other entropy by its users
     */
    public static byte[] nextSeed()
    {
        long[] values = {System.nanoTime(), System.currentTimeMillis(),
            System.identityHashCode(new Object()), Thread.currentThread().getId(),
            Runtime.getRuntime().freeMemory()};
        // There are five values, so the result is 40 bytes, with value i at offset i * 8; the
        // identity hash sits at bytes 16 to 23.
        byte[] out = new byte[values.length * 8];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(BaseElement.toByteArray(values[i]), 0, out, i * 8, 8);
        }
        return out;
    }

    /** A random that is seeded before its first output unless seeded by the caller. */
    private static final class SeedingRandom implements SecureRandom
    {
        private static final long serialVersionUID = -2519478201835544816L;

        private SecureRandom random;
        private final boolean explicitSeed;
        /**
         * The flag becomes true when seeding first happens by any route and false again after
         * clearSensitiveData.
         */
        private boolean seeded;

        SeedingRandom(SecureRandom random, boolean explicitSeed)
        {
            this.random = random;
            this.explicitSeed = explicitSeed;
        }

        synchronized void ensureSeeded()
        {
            if (seeded) {
                return;
            }
            // The flag is set before the seeding call, so a seeding call that throws is not
            // repeated by later calls.
            seeded = true;
            if (explicitSeed) {
                byte[] seed = EntropySourceFactory.getInstance().generateSeed(SEED_LENGTH);
                random.setSeed(seed);
                // The seed is wiped once the random has taken it, so it does not stay in memory.
                ByteWiper.wipe(seed);
            } else {
                random.autoseed();
            }
        }

        @Override
        public void autoseed()
        {
            // An explicit seeding by the caller counts as the seed, so ensureSeeded will not add
            // another one.
            seeded = true;
            random.autoseed();
        }

        @Override
        public void setSeed(byte[] seed)
        {
            seeded = true;
            random.setSeed(seed);
        }

        @Override
        public void nextBytes(byte[] resultArray)
        {
            // Seeding happens before the first output, so the wrapped random never produces bytes
            // unseeded through this wrapper.
            ensureSeeded();
            random.nextBytes(resultArray);
        }

        @Override
        public void nextBytes(byte[] resultArray, int offset, int numberOfBytes)
        {
            ensureSeeded();
            random.nextBytes(resultArray, offset, numberOfBytes);
        }

        @Override
        public void selfTest()
        {
            // A self-test is not output, so it does not trigger seeding.
            random.selfTest();
        }

        @Override
        public void setOperationalParameters(AlgorithmParams params) throws InvalidAlgorithmParameterException
        {
            random.setOperationalParameters(params);
        }

        @Override
        public void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException
        {
            random.setAlgorithmParams(params);
        }

        @Override
        public SecureRandom newInstance()
        {
            // The parent is seeded before a child instance is made, but the returned instance is
            // not wrapped.
            ensureSeeded();
            return random.newInstance();
        }

        @Override
        public CryptoModule getCryptoModule()
        {
            return random.getCryptoModule();
        }

        @Override
        public void clearSensitiveData()
        {
            random.clearSensitiveData();
            // After this the next output or newInstance seeds the random again.
            seeded = false;
        }
    }
}
