package com.peldevo.shaded.com.rsa.crypto;

/**
 * FIPS140 information passed to module instantiation.  This
 * consists of the role and the FIPS140 mode.
 *
 */
public interface FIPS140Context
{

/**
 * An enumeration of role types.
 */
public static final int ROLE_CRYPTO_OFFICER = 10, ROLE_USER = 11;

/**
 * An enumeration of modes.
 */
public static final int MODE_FIPS140 = 0, MODE_NON_FIPS140 = 1;

/**
 * Returns the current role type.
 */
public int getRole();

/**
 * Returns the current FIPS140 mode.
 */
public int getMode();

}
