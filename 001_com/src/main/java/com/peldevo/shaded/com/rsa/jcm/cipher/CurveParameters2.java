package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Adds curve-domain checks to ParamVerifier.
 */
interface CurveParameters2 extends ParamVerifier
{

    boolean validateDomain(CurveParams2 params, SecureRandom rand);

    boolean isDegenerate(CurveParams2 params);

    /**
     * Checks the coefficients of the curve without the field check, which needs randomness:
     * both are field elements and the curve is not degenerate.
     */
    default boolean isValid(CurveParams2 params, SecureRandom rand) {
        return params.getCurveA().isValid() && params.getGenerator().isValid() && !isDegenerate(params);
    }

    default boolean isRejected(CurveParams2 params) {
        return isDegenerate(params);
    }
}
