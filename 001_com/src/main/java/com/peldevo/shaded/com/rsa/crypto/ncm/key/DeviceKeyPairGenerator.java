/*
 * A key pair generator that also accepts key attributes, with an overload that takes a label for
 * the generated pair.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;

public interface DeviceKeyPairGenerator extends KeyPairGenerator, KeyAttributes
{
    KeyPair generateKeyPair(final String keyLabel) throws CryptoException;
}
