/*
 * Fixes the field degree for each supported security strength and builds the field from it with
 * EllipticCurve2.create.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Generates curves over binary fields in optimal normal basis representation. The field degree
 * for each security strength is the one of the {@link CurveCofactorTable} seeds: 173, 233, 281,
 * 419 and 593, each a prime with a type II optimal normal basis.
 */
class AesEngine extends BinaryCurveParamsFactory {

    AesEngine(CurveParamsFactory curveFactory, AlgConfig config, KeyStep stepper, Computation algorithm,
              ParamChecker checker) {
        super(curveFactory, config, stepper, algorithm, checker);
    }

    @Override
    BinaryField createCurve(int securityLevel, SecureRandom random, int attempt) {
        // The field depends on the level alone; level 128, for one, always gives degree 281.
        return EllipticCurve2.create(defaultDigest(securityLevel), null);
    }

    @Override
    protected int defaultDigest(int securityLevel) {
        switch (securityLevel) {
            case 80:
                return 173;
            case 112:
                return 233;
            case 128:
                return 281;
            case 192:
                return 419;
            case 256:
                return 593;
            default:
                // Any other level, such as 100, is rejected with a SecurityException, which is
                // unchecked.
                throw new SecurityException("Invalid security level.");
        }
    }
}
