package com.peldevo.shaded.com.rsa.cryptoj.core;

import javax.crypto.SecretKey;

/**
 * A secret key whose material stays on its device; see {@link OpaqueKey}.
 */
public interface OpaqueSecretKey extends OpaqueKey, SecretKey
{
}
