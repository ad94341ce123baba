/*
 * Looks up the random algorithm that FipsEnvironment configures, on the context's default module,
 * and turns a configuration error into an unchecked exception.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;

/**
 * The random algorithm of the default random of a context ({@link FipsEnvironment#getDefaultRandom()}
 * on the context's default module), for the JSAFE_SecureRandom that CryptoJ.getDefaultRandom
 * builds around that random (see {@link DefaultRandom}).
 */
public final class DefaultRandomAlgorithm
{
    private DefaultRandomAlgorithm()
    {
    }

    /**
     * @param context the FIPS 140 context
     * @return the algorithm of the default random
     * @throws SecurityException if the configured default random is not a random algorithm
     */
    public static RandomAlgorithm forContext(FipsContext context)
    {
        try {
            // The module is resolved for the given context, but the algorithm name comes from
            // global configuration, so the same name applies to every context.
            return RandomAlgorithm.getInstance(ModuleLocator.getDefaultModule(context),
                FipsEnvironment.getDefaultRandom());
        } catch (JSAFE_InvalidParameterException e) {
            // Only the message carries over; the checked exception is not attached as a cause.
            throw new SecurityException(e.getMessage());
        }
    }
}
