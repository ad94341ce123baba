package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * This interface specifies the service provider for parameter verification.
 */
public interface ParamVerifier {
    /**
     * This method verifies the correctness of the domain parameters associated with a domain.
     * 
     * @param domain the domain to verify
     * @param factory the curve parameters factory
     * @param random a source of good random bits
     * @return true if the domain is correct
     */
    boolean verify(CurveParams2 domain, CurveParamsFactory factory, SecureRandom random);
}
