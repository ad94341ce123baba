package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter specification for the termination of a PKCS#11 token session.
 * It carries no parameters.
 */
public final class PKCS11CloseSessionParameterSpec
    implements AlgorithmParameterSpec
{
}
