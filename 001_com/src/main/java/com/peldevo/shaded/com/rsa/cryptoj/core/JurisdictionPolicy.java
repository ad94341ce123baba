/*
 * Asks the running JCE whether its jurisdiction policy lets AES keys be of any length.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * The JCE jurisdiction policy of the running platform.
 */
public final class JurisdictionPolicy
{
    private JurisdictionPolicy()
    {
    }

    /**
     * @return whether the platform's policy allows AES keys of any length (the unlimited policy)
     */
    public static boolean isUnlimited()
    {
        try {
            // Unlimited policies report Integer.MAX_VALUE; any finite limit, such as 128, gives
            // false.
            return Cipher.getMaxAllowedKeyLength("AES") == Integer.MAX_VALUE;
        } catch (NoSuchAlgorithmException e) {
            // A platform without AES counts as limited.
            return false;
        }
    }
}
