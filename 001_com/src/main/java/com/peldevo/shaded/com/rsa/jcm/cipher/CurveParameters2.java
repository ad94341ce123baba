package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Adds curve-domain checks to ParamVerifier.
 */
interface CurveParameters2 extends ParamVerifier
{

    boolean validateDomain(CurveParams2 params, SecureRandom rand);

    boolean isDegenerate(CurveParams2 params);
}
