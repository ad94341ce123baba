/*
 * Chooses the degree of a binary field for a security strength. The level maps to a standard
 * degree, which is then raised to the first odd degree that NormalBasisDegreeCheck accepts (when
 * rounds is at least 1). The field factory then builds a field of that degree with a null second
 * argument. For level 80, degree 163 is rejected because 2 * 163 + 1 = 327 = 3 * 109 is not prime,
 * so the search goes on from 165.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class NormalBasisCurveGenerator extends AbstractBinaryCurveGenerator {

    NormalBasisCurveGenerator(final BinaryFieldFactory factory, final BasePointFinder basePoints, final kc step, final jr computation,
        final ke checker) {
        super(factory, basePoints, step, computation, checker);
    }

    @Override
    FiniteField chooseField(final int level, final SecureRandom rand, final int rounds) {
        int degree;
        degree = degreeForLevel(level);
        degree = OddFieldDegree.roundUpToOdd(degree);
        for (int round = 0; round < rounds; round++) {
            while (!NormalBasisDegreeCheck.hasOptimalNormalBasis(degree)) {
                degree++;
                degree = OddFieldDegree.roundUpToOdd(degree);
            }
        }
        return fieldFactory.createField(degree, null);
    }

    @Override
    protected int degreeForLevel(final int level) {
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
            // Any other level, including values between the listed ones, raises SecurityException.
            throw new SecurityException("Invalid security level.");
        }
        // Every listed degree is already odd, so this returns it unchanged.
        return OddFieldDegree.roundUpToOdd(degree);
    }

}
