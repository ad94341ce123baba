/*
 * A secret key generator that also accepts key attributes, and yields a device secret key for a
 * given length, random source and label.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public interface DeviceSecretKeyGenerator extends KeyGenerator, KeyAttributes
{
    DeviceSecretKey generateSecretKey(final int keyLength, final SecureRandom random, final String keyLabel);
}
