package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class NormalBasisCurveGenerator extends AbstractBinaryCurveGenerator {

    NormalBasisCurveGenerator(final BinaryFieldFactory factory, final BasePointFinder config, final kc step, final jr computation,
        final ke checker) {
        super(factory, config, step, computation, checker);
    }

    @Override
    FiniteField a(final int level, final SecureRandom rand, final int rounds) {
        int degree;
        degree = a(level);
        degree = OddFieldDegree.a(degree);
        for (int round = 0; round < rounds; round++) {
            while (!NormalBasisDegreeCheck.aH(degree)) {
                degree++;
                degree = OddFieldDegree.a(degree);
            }
        }
        return n.a(degree, null);
    }

    @Override
    protected int a(final int level) {
        int degree = 0;
        switch (level) {
        case 112:
            degree = 233;
            break;
        case 128:
            degree = 283;
            break;
        case 192:
            degree = 409;
            break;
        case 80:
            degree = 163;
            break;
        case 256:
            degree = 571;
            break;
        default:
            throw new SecurityException("Invalid security level.");
        }
        return OddFieldDegree.a(degree);
    }

}
