package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A class for compile-time feature flags.
 */
public final class FeatureFlags
{

    public static boolean isEnabled()
    {
        // Always false, so every feature checked through this flag stays off.
        return false;
    }

}
