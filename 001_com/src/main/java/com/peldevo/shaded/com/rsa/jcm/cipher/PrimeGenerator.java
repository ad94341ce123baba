/*
 * Builds curve parameters over a random prime whose bit length comes from SecurityLevels for the
 * requested size. Candidates are drawn with randomize bounded by min, and bit primeSize - 1 is
 * then set. The loop repeats with no attempt limit until a probable-prime test with 4 rounds
 * passes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class PrimeGenerator extends EcKeyGenerator {

    PrimeGenerator(CurveParamsFactory curveFactory, AlgConfig config, KeyStep keyStep, Computation computation,
            ParamChecker checker) {
        super(curveFactory, config, keyStep, checker);
    }

    @Override
    DomainParams2 createCurve(int mQLen, SecureRandom rand, int option) {

        int primeSize = SecurityLevels.primeBitsFor(mQLen);
        BigNumber min = new BigNumber();
        min.setPowerOfTwo(primeSize);
        BigNumber p = new BigNumber();

        do {
            p.randomize(rand, min);
            // Setting bit primeSize - 1 gives the candidate its top bit at that position.
            p.setBit(primeSize - 1, 1);
            if (PrimeUtil.isProbablePrime(p, rand, 4)) {
                break;
            }
        } while (true); // while no prime is found

        return CurveParams.create(p);
    }

}
