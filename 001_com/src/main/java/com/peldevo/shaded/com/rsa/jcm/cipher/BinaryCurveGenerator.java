/*
 * Generates elliptic-curve parameters over a binary field. generateCurve starts from a per-size
 * seed and repeatedly runs a Scrambler computation until the order value drops to the cofactor or
 * below, then calls buildCurve with the updated seed. buildCurve derives a polynomial from the
 * seed, splits it and takes a root, and picks the remaining curve element from the order's low
 * bits and the field size's parity. A computation failure ends generation with null, while a
 * buildCurve failure starts another round.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class BinaryCurveGenerator extends HashedSignerBase {
    BinaryCurveGenerator(CurveParameters2 spec, SecureRandom rng) {
        super(rng);
        validator = spec;
    }

    /**
     * Generates curve parameters over the given binary field, retrying until a curve can be built.
     * 
     * @param fVal
     *            the field specification.
     * @param cofactor
     *            The cofactor.
     * @param segment
     * @param domainParameter
     * @param random
     *            The random source.
     * @param order
     *            The order.
     * @param zTest
     *            A buffer for temporary values.
     */
    @Override
    public CurveParams2 generateCurve(BinaryField fVal, int
            cofactor, BigNumber segment, BigNumber
            domainParameter, SecureRandom random, BigNumber order, BigNumber zTest) {
        // The seed is not reset between rounds, so each retry continues from the seed the previous
        // computation returned.
        CurveParams2 result = null;
        int seed = seedForFieldSize(fVal);

        while (result == null) {
            // Each round gets a fresh working number, built from domainParameter's int value, and
            // a fresh Scrambler.
            MutableNumber z = new MutableNumber(domainParameter.intValue());
            Computation algorithm = new Scrambler();
            try {
                // process runs at least once, and order is re-read after every call. With cofactor
                // 4, an order of 7 forces another pass, and an order of 4 ends the loop.
                do {
                    seed = algorithm.process(fVal, segment, domainParameter, seed, z, order, zTest, random);
                } while (order.intValue() > cofactor);
            } catch (CryptoException e) {
                // A computation failure abandons generation, unlike a buildCurve failure below,
                // which only triggers another round.
                return null;
            }
            try {
                result = buildCurve(fVal, random, order, seed);
            } catch (CryptoException ce) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Gives a fixed start seed for field sizes 163, 233, 283, 409 and 571, and 0 for any other
     * size. fVal must be an EllipticCurve2 or the cast throws.
     */
    int seedForFieldSize(BinaryField fVal) {
        int result;
        int m = ((EllipticCurve2) fVal).getFieldSize();
        switch (m) {
            case 163:
                result = 1367999;
                break;
            case 233:
                result = 556751;
                break;
            case 283:
                result = 2928479;
                break;
            case 409:
                result = 1618799;
                break;
            case 571:
                result = 2932167;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    private CurveParams2 buildCurve(BinaryField result, SecureRandom random, BigNumber order, int seed) {
        Slot irreducible = new Slot();
        GF2Polynomial factors = new GF2Polynomial();
        GF2Polynomial g = new GF2Polynomial();
        PointFactory e = result.getPointFactory();
        int m = result.getFieldSize();

        // Fills g from the seed, and g is then split into factors of degree m.
        initPolynomial(seed, irreducible, m, g);

        g.splitEqualDegree(random, m, factors);

        // The root a found here is the basis for the third curve value c.
        FieldElement a = factors.findRoot(random, result);

        FieldElement b;
        // If order is divisible by 4 (for example 12, since 12 & 3 = 0), b is a new point.
        // Otherwise an odd m such as 163 gives the generator. An even m draws random elements
        // until one has trace 1.
        if ((order.intValue() & 0x3) == 0) {
            b = e.newPoint();
        } else if ((m & 0x1) == 1) {
            b = e.newGenerator();
        } else {
            do {
                b = randomElement((EllipticCurve2) result);
            } while (traceOf(b) == 0);
        }

        FieldElement c = a;
        // With seed 9, c stays a. With seed 10, c becomes a times a squared, that is a cubed.
        if ((seed % 3) != 0) {
            c = a.multiply(a.square());
        }

        return new CurveParams2(result, b, c, null, null, false, (byte[][]) null);
    }

    /**
     * Builds g either from a stored modulus or from the seed's class polynomial. The slot is
     * cleared once g has been reduced.
     */
    private void initPolynomial(int seed, Slot irreducible, int m, GF2Polynomial g) {
        if (isSpecialDegree(m)) {
            loadFieldModulus(m, g);
            return;
        } else {
            GF2Polynomial c = new GF2Polynomial();
            GF2Polynomial ns = new GF2Polynomial();
            GF2Polynomial ig = new GF2Polynomial();

            enumerateCurves(seed, irreducible);
            reducePolynomial(seed, irreducible, g);
            irreducible.setItem(null);

            // Sets c to the polynomial x (bit pattern 0x2, degree 1), allocated for m bits.
            c.allocate(m);
            c.getBits().setValue(0x2);
            c.setDegree(0x01);

            // Squares c and reduces it by g at most m - 1 times, stopping early once bit 2 of c is
            // set.
            for (int z = 1; z < m; z++) {
                c.square(ns);
                ns.divide(g, ig, c);
                if (c.getBits().testBit(0x2)) {
                    break;
                }
            }
        }
    }

    /**
     * Loads a stored bit table and degree for degrees 227, 263, 397, 521 and 163. Any other degree
     * throws CryptoException.
     */
    private void loadFieldModulus(int m, GF2Polynomial g) {
        byte[] reductionPoly;
        String hexStr;
        switch (m) {
            case 227:
                hexStr = "505554580d5763466098c9e75714683a171740f74d1a1b824c43ee" +
                        "52ac0edb9b282f8e46f9ac48070454040194668b29" + "038199e27b24ced483";
                reductionPoly = ByteUtil.hexStringToByteArray(hexStr);
                g.getBits().setBytes(reductionPoly, 0, reductionPoly.length);
                g.setDegree(454);
                break;
            case 263:
                hexStr = "110412b8c9c3a3d5eb5b8ffaea1430424b7ad3a0c70aa006743662" +
                        "77f5211b49105153c63e1abdc2188ece6f783a2c10ea" +
                        "f0026ccd059c2a0ca44d817b0744b02dd131f2c337a7a7" +
                        "15050541234fd2b67401848a879ca72b49ec972b51971c" +
                        "b4b92817def42888c3c65f3309dccd4cf2984437f3be52" +
                        "054c3481ae0d26860056b40447f9";
                reductionPoly = ByteUtil.hexStringToByteArray(hexStr);
                g.getBits().setBytes(reductionPoly, 0, reductionPoly.length);
                g.setDegree(1052);
                break;
            case 397:
                hexStr = "04527129bb4280fe230e5c9ed04730bea604be0cf859a50838" +
                        "77a881d7eb50e0fcdc284acb7297b1cafc5fb9496f" +
                        "cf33235318040ef5d82f67a13a402ea8f55902361909" +
                        "c489123bebebac6645d9c185ffa1335ad7c19e360ad" +
                        "883fee5d7f4431bae05eb";
                reductionPoly = ByteUtil.hexStringToByteArray(hexStr);
                g.getBits().setBytes(reductionPoly, 0, reductionPoly.length);
                g.setDegree(794);
                break;
            case 521:
                hexStr = "0514011533bac6d151edac6e25180d4c5364e068" +
                        "c502cd52cb06ea615b455927db5a02" +
                        "93b33551d179a4cc91915167cec29d" +
                        "c64901e4a7afdfe340995bdfe8d1750" +
                        "827888c91cc6d8df8166973f1f77f9" +
                        "853150c9fe339e77ac81554bc60399" +
                        "f445db0eb2c641290c603ce2160df8" +
                        "4935b14f426992d86905605748b283" +
                        "4189d246685";
                reductionPoly = ByteUtil.hexStringToByteArray(hexStr);
                g.getBits().setBytes(reductionPoly, 0, reductionPoly.length);
                g.setDegree(1042);
                break;
            case 163:
                hexStr = "43ee5ff68115625f098113ccaa4d95748758c3a2f92e" +
                        "9a4fda9cc8340d7bfe9393b3af04b370648f29";
                reductionPoly = ByteUtil.hexStringToByteArray(hexStr);
                g.getBits().setBytes(reductionPoly, 0, reductionPoly.length);
                g.setDegree(326);
                break;
            default:
                throw new CryptoException("Unknown degree.");
        }
    }

    private boolean isSpecialDegree(int m) {
        boolean result = false;

        switch (m) {
            case 0xA3:
            case 0xE3:
            case 0x107:
            case 0x18D:
            case 0x209:
                result = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Starts from t = b and repeats t = b + t² for m - 1 steps. With m = 3 this gives b + b² + b⁴.
     * Bit 0 of the result is returned as 0 or 1.
     */
    private int traceOf(FieldElement b) {
        FieldElement trace = b;
        for (int i = 1; i < b.getCurveDomain().getFieldSize(); i++) {
            trace = b.add(trace.square());
        }
        return trace.toBigNum().getBit(0x00);
    }

    /**
     * Draws a number from the inherited random source, passing the field's reduction polynomial as
     * the bound, and wraps it as a field element.
     */
    private FieldElement randomElement(EllipticCurve2 fVal) {
        BigNumber result = new BigNumber();
        BigNumber reductionPoly = new BigNumber(fVal.getReductionPoly());

        //  Generate random polynomial.
        result.setRandom(random, reductionPoly);

        //  Return field element.
        FieldElement fe = fVal.getPointFactory().newElement(result);
        return fe;
    }

    /**
     * The base point is always the generator from the field's point factory.
     */
    @Override
    FieldElement chooseBasePoint(BinaryField result) {
        PointFactory e = result.getPointFactory();
        return e.newGenerator();
    }

    /**
     * Returns d unchanged, so cv and c do not affect the result.
     */
    @Override
    FieldElement computeSignatureValue(BinaryField cv, FieldElement c, FieldElement d) {
        return d;
    }

    /**
     * Coefficient i of g is the low bit of pool entry i's primary value, for i from 0 to the last
     * index inclusive. Every entry's secondary value must be odd, or the method throws. For
     * example, primaries 3, 4 and 1 give bits 1, 0 and 1, which is x² + 1 of degree 2.
     */
    private void reducePolynomial(int seed, Slot irreducible, GF2Polynomial g) {
        BufferPool existingColumns = new BufferPool();
        MutableNumber number = new MutableNumber();

        computeFrobenius(seed, irreducible, existingColumns, false);

        int ix = existingColumns.getIndex();
        g.allocate(ix);

        for (int i = 0; i <= ix; i++) {
            existingColumns.getBuffer(i).getSecondary().copyTo(number);
            if (!number.testBit(0)) {
                throw new CryptoException("Could not calculate reduced class polynomial.");
            }
            existingColumns.getBuffer(i).getPrimary().copyTo(number);
            int b = number.getMagnitude().intValue();
            g.getBits().setBit(i, b & 0x00000001);
        }
        g.setDegree(ix);
    }

    /**
     * Returns bitLength minus group times seed. For example, 256, 2 and 8 give 240. Inputs with a
     * large enough product give a negative result.
     */
    @Override
    int selectParam(int bitLength, int group, int seed) {
        int k = (bitLength - (group * seed));
        return k;
    }
}
