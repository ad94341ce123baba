/*
 * Chooses the crypto-module random for the provider classes. A caller-supplied JCA generator is
 * handed to cx, and without one a new default generator of the context's default module is created
 * and autoseeded. The two other entry points only forward to create.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.SecureRandom;

/**
 * The crypto-module random generators the provider classes work with: a caller's JCA generator
 * is adapted, and without one the default generator of the context's default module is used.
 */
public final class RandomFactory
{
    private RandomFactory()
    {
    }

    /**
     * @param random the caller's generator, or {@code null}
     * @param context the FIPS 140 context
     * @return a generator drawing from {@code random}, or the default generator for the context
     */
    public static com.peldevo.shaded.com.rsa.crypto.SecureRandom create(SecureRandom random, FipsContext context)
    {
        if (random == null) {
            return forContext(context);
        }
        // The context plays no part on this path.
        return new cx(random);
    }

    /**
     * Same as {@link #create(SecureRandom, FipsContext)}.
     */
    public static com.peldevo.shaded.com.rsa.crypto.SecureRandom createRandom(SecureRandom random, FipsContext context)
    {
        return create(random, context);
    }

    /**
     * Same as {@link #create(SecureRandom, FipsContext)}.
     */
    public static com.peldevo.shaded.com.rsa.crypto.SecureRandom toCryptoRandom(SecureRandom random, FipsContext context)
    {
        return create(random, context);
    }

    /**
     * The default generator ({@link FipsEnvironment#getDefaultRandomAlgorithm()}) of the context's default
     * module, seeded.
     *
     * @param context the FIPS 140 context
     * @return the generator
     */
    public static com.peldevo.shaded.com.rsa.crypto.SecureRandom forContext(FipsContext context)
    {
        // Each call makes a new generator on the module that ModuleLocator picks as the context's
        // default.
        com.peldevo.shaded.com.rsa.crypto.SecureRandom random = ModuleLocator.getDefaultModule(context)
            .newSecureRandom(FipsEnvironment.getDefaultRandomAlgorithm());
        // Seeding happens before the generator is returned, so the caller can draw output at once.
        random.autoseed();
        return random;
    }
}
