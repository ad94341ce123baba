/*
 * Lets a generator switch individual key attributes on or off before it generates. setAttribute
 * takes one of the constants below and a boolean. The device key pair generator and the device
 * secret key generator both extend this interface.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public interface KeyAttributes
{
    // PKCS #11 attribute types
    public static final int TOKEN = 1;
    public static final int SENSITIVE = 259;
    public static final int ENCRYPT = 260;
    public static final int DECRYPT = 261;
    public static final int WRAP = 262;
    public static final int UNWRAP = 263;
    public static final int SIGN = 264;
    public static final int SIGN_RECOVER = 265;
    public static final int VERIFY = 266;
    public static final int VERIFY_RECOVER = 267;
    public static final int EXTRACTABLE = 354;
    
    void setAttribute(final int attribute, final boolean value) throws CryptoException;
}
