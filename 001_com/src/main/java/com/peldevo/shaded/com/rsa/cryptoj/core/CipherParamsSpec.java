package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Passed to an init of a cipher, signature or generator of this provider in place of parameters,
 * it asks the object to release its current key and sensitive data instead of initializing.
 */
public final class CipherParamsSpec implements AlgorithmParameterSpec
{
}
