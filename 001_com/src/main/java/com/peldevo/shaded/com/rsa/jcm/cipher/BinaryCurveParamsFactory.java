/*
 * Creates a binary-field curve for a requested security level. The level is mapped to a base
 * value, and SmallPrimes.selectDegree turns it into the field degree m. Irreducible polynomial
 * terms for m are then searched with the given random source and cofactor. EllipticCurve2 is built
 * from the degree and those terms.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class BinaryCurveParamsFactory extends EcKeyGenerator {
    /**
     * Constructor.
     */
    BinaryCurveParamsFactory(CurveParamsFactory curveFactory, AlgConfig config, KeyStep stepper, Computation algorithm, ParamChecker checker) {
        super(curveFactory, config, stepper, checker);
    }

    @Override
    BinaryField createCurve(int securityLevel, SecureRandom random, int cofactor) {
        int m = defaultDigest(securityLevel);
        GF2Polynomial testField = new GF2Polynomial();
        int[] irreducibleTerms;
        irreducibleTerms = testField.findIrreducibleTerms(random, m, cofactor);

        // Only one or three terms are accepted. Any other count, including zero, throws
        // CryptoException.
        if (irreducibleTerms.length != 1 && irreducibleTerms.length != 3) {
            throw new CryptoException("Could not generate a valid polynomial");
        }

        return EllipticCurve2.create(m, irreducibleTerms);
    }

    /**
     * Supports levels 80, 112, 128, 192 and 256. Other levels throw SecurityException rather than
     * CryptoException.
     */
    protected int defaultDigest(int securityLevel) {
        int result;
        switch (securityLevel) {
            case 80:
                result = 0x0A3;
                break;
            case 112:
                result = 0x0E9;
                break;
            case 128:
                result = 0x11B;
                break;
            case 192:
                result = 0x199;
                break;
            case 256:
                result = 0x23B;
                break;
            default:
                throw new SecurityException("Invalid security level.");
        }
        return SmallPrimes.selectDegree(result);
    }
}
