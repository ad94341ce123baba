/*
 * Holds the default PBKDF2 iteration count and KDF name for password recipients, as constants
 * only.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Defaults of the password-based key derivation of password recipients.
 */
public final class KdfConstants
{
    /** The default PBKDF2 iteration count. */
    public static final int DEFAULT_PARAMS = 2048;

    /** The default key derivation function, PBKDF2 with HMAC-SHA1. */
    public static final String DEFAULT_KDF = "PBKDF2";

    private KdfConstants()
    {
    }
}
