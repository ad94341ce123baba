/*
 * Searches for elliptic-curve parameters over a prime field. generate repeats a CurveSearchImpl
 * step until bigNumber3 is no greater than i, then asks buildPoint for a curve, and loops until
 * one is produced. buildPoint calls computeCurveParams, which takes starting coefficients from
 * setupCurve: fixed values for types 1 and 3, otherwise values derived from a polynomial reduced
 * modulo the prime. computeCurveParams scales those coefficients by random multipliers until
 * findPoint finds a point whose cofactor and order multiples behave as required. Except for type 3
 * or a zero a, buildPoint then rescales the coefficients and that point by a random factor.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class DesCore extends HashedSignerBase {

    /**
     * Bounds how many random multipliers computeCurveParams tries before throwing a
     * CryptoException.
     */
    private static final int MAX_ATTEMPTS = 10000;

    DesCore(CurveParameters2 validator, SecureRandom random) {
        super(random);
        this.validator = validator;
    }

    @Override
    public CurveParams2 generate(DomainParams2 curve, int i, BigNumber bigNumber, BigNumber bigNumber2,
                                   SecureRandom rand, BigNumber bigNumber3, BigNumber bigNumber4) {
        // retVal stays null until buildPoint yields a curve, and type carries each process result
        // into the next call.
        CurveParams2 retVal = null;
        int type = 0;

        // Each pass starts a fresh MutableNumber and CurveSearchImpl, so a null or failed
        // buildPoint restarts the whole search.
        while (retVal == null) {
            MutableNumber mn = new MutableNumber(bigNumber2.intValue());
            Computation ce = new CurveSearchImpl();
            try {
                // The condition reads bigNumber3 after each call, so the step repeats until that
                // value is no greater than i.
                do {
                    type = ce.process(curve, bigNumber, bigNumber2, type, mn, bigNumber3, bigNumber4, rand);
                } while (bigNumber3.intValue() > i);
            } catch (CryptoException cryptoExc) {
                // A failure in the search step ends generation with null instead of retrying.
                return null;
            }

            try {
                // buildPoint may throw if the candidate is unusable; the search then goes around again.
                retVal = buildPoint(curve, rand, bigNumber3, bigNumber4, type, mn);
            } catch (CryptoException e) {
                // This also catches the CryptoException that computeCurveParams throws after
                // MAX_ATTEMPTS, so that case is retried like a null result.
                retVal = null;
            }
        }

        return retVal;
    }

    private CurveParams2 buildPoint(DomainParams2 curve, SecureRandom rand,
                                                   BigNumber bigNumber3, BigNumber bigNumber4,
                                                   int type, MutableNumber mn) {
        // computeCurveParams overwrites a and b with coefficients, and besta and bestb with the x
        // and y of the accepted point.
        BigNumber a = new BigNumber(1);
        BigNumber b = new BigNumber();
        BigNumber besta = new BigNumber();
        BigNumber bestb = new BigNumber();
        BigNumber pk = new BigNumber();
        BigNumber g = new BigNumber();
        BigNumber ac = new BigNumber();
        BigNumber bc = new BigNumber();
        BigNumber p = new BigNumber();
        BigNumber val = new BigNumber();
        BigNumber temp0 = new BigNumber();
        BigNumber temp1 = new BigNumber();
        // The cast requires curve to be a CurveParams, whose prime is the modulus of every
        // reduction below.
        BigNumber prime = ((CurveParams)curve).getPrime();

        computeCurveParams(rand, curve, prime,
                type, mn.getMagnitude().intValue(),
                bigNumber3, bigNumber4,
                a, b,
                besta, bestb);

        // Special cases.
        if (type == 3 || a.isZero()) {
            // do nothing.
        } else {
            // Draws p below the prime and triples it modulo the prime; pk keeps this value as the
            // new a.
            p.randomBelow(rand, prime);
            p.multiplySmall(3);
            p.mod(prime, temp0);
            p.set(temp0);

            // Forms w = a·p² mod prime. Each isBelow check returns null, which makes generate
            // retry, if a result is not below the prime.
            p.modSquare(prime, val);
            a.modMultiply(val, prime, temp0);
            if (!temp0.isBelow(prime)) {
                return null;
            }

            temp0.mod(prime, temp1);
            if (!temp1.isBelow(prime)) {
                return null;
            }
            temp1.mod(prime, val);

            // With w as above, the following steps give x' = w⁴·besta in ac and y' = w⁶·bestb in
            // bc.
            pk.set(p);
            val.modSquare(prime, temp0);
            temp0.modMultiply(temp0, prime, p);
            p.modMultiply(besta, prime, ac);

            p.modMultiply(temp0, prime, val);
            val.modMultiply(bestb, prime, bc);

            // Rebuilds w⁶ from temp1, which still holds w, to scale b. For example, w = 2 scales x
            // by 16, and y and b by 64.
            temp1.modSquare(prime, p);
            p.modMultiply(p, prime, temp1);
            p.modMultiply(temp1, prime, temp0);

            b.modMultiply(temp0, prime, g);
            // The copies wait until here because besta, bestb, a and b are still read by the steps
            // above.
            besta.set(ac);
            bestb.set(bc);

            a.set(pk);
            b.set(g);
        }

        // The coefficients become field elements and the point goes in as octet strings; the cast
        // requires curve to be a BinaryField.
        FieldElement sa = curve.getFieldContext().createElement(a);
        FieldElement sb = curve.getFieldContext().createElement(b);

        CurveParams2 curve1 = new CurveParams2((BinaryField) curve, sa, sb, null, null, false,
                new byte[][]{besta.toOctetString(), bestb.toOctetString()});

        return curve1;
    }

    /**
     * Takes a1 and b1 from setupCurve, then draws p below the prime. Type 1 gives a = p·a1 and b =
     * 0, type 3 gives a = 0 and b = p·b1, and other types give a = p²·a1 and b = p³·b1. requestedA
     * reaches findPoint as the cofactor and requestedB as the order.
     */
    void computeCurveParams(
        SecureRandom rand,
        DomainParams2 curve,
        BigNumber prime,
        int type,
        int requestedM,
        BigNumber requestedA,
        BigNumber requestedB,
        BigNumber fina,
        BigNumber finb,
        BigNumber oa,
        BigNumber ob)
    {
        BigNumber a1 = new BigNumber();
        BigNumber b1 = new BigNumber();
        BigNumber p = new BigNumber();
        BigNumber rich = new BigNumber();

        setupCurve(rand, prime, type, requestedM, a1, b1);

        int count = 0;
        EcPoint g;
        do {
            // The pre-increment allows exactly MAX_ATTEMPTS draws; the next pass throws.
            if (++count > MAX_ATTEMPTS) {
                throw new CryptoException("Could not generate curve.");
            }
            p.randomBelow(rand, prime);

            if (type == 1) {
                p.modMultiply(a1, prime, fina);
                finb.setValue(0);
            } else if (type == 3) {
                p.modMultiply(b1, prime, finb);
                fina.setValue(0);
            } else {
                p.modMultiply(p, prime, finb);
                finb.modMultiply(a1, prime, fina);
                finb.modMultiply(p, prime, rich);
                rich.modMultiply(b1, prime, finb);
            }
        } while ((g = findPoint(rand, requestedA, requestedB, fina, finb, prime, curve)) == null);

        oa.set(g.getX().toBigNum());
        ob.set(g.getY().toBigNum());
    }

    /**
     * Builds a curve with a random generator and multiplies that generator by the cofactor. A
     * product at infinity rejects the curve with null; otherwise the product is returned only when
     * multiplying it by the order gives infinity.
     */
    private EcPoint findPoint(SecureRandom rand, BigNumber cofactor, BigNumber order, BigNumber fina,
                                   BigNumber finb, BigNumber prime, DomainParams2 curve) {
        EcPoint g;
        EcPoint tempG;

        Curve curve1 = createCurve(rand, fina, finb, prime, order, cofactor, curve);
        PointMultiplier cu = CurveFactory.createAltOps(curve1);

        g = cu.multiply(curve1.getGenerator(), new BigNum2(cofactor));
        if (g.isInfinite()) {
            return null;
        }
        tempG = cu.multiply(g, new BigNum2(order));

        if (!tempG.isInfinite()) {
            return null;
        }
        return tempG.isInfinite() ? g : null;
    }

    /**
     * Draws candidates below Ormach until testRoot succeeds, then builds a Curve with bd as the
     * generator's x and ty as its y. Only the low bit of y is used, as the parity passed to
     * testRoot.
     */
    private Curve createCurve(SecureRandom rand, BigNumber Fina, BigNumber Finb, BigNumber Ormach,
                              BigNumber order, BigNumber cofactor, DomainParams2 field) {
        BigNumber bd = new BigNumber();
        BigNumber y = new BigNumber();
        BigNumber ty = new BigNumber();

        int yBit;
        do {
            y.randomBelow(rand, Ormach);
            yBit = y.intValue() & 0x1;
            bd.randomBelow(rand, Ormach);
        } while (!testRoot(bd, yBit, Fina, Finb, Ormach, ty));

        return new Curve(field, field.getFieldContext().createElement(Fina), field.getFieldContext().createElement(Finb), null,
                null,
                field.getFieldContext().createElement((BigNumber) bd.clone()),
                field.getFieldContext().createElement((BigNumber) ty.clone()), order,
                cofactor.intValue()
        );

    }

    /**
     * Computes ac = x³ + a·x + b mod Ormach for x = bzp1. It stores ac in g if the low bit of ac
     * equals ybit, else Ormach − ac; e.g. Ormach 7, ac 3 and ybit 0 give 4. It returns false only
     * when an arithmetic step throws.
     */
    private boolean testRoot(BigNumber bzp1, int ybit, BigNumber Fina, BigNumber Finb, BigNumber Ormach, BigNumber g) {
        BigNumber ac = new BigNumber();
        BigNumber temp0 = new BigNumber();
        BigNumber temp1 = new BigNumber();

        try {
            // x^3
            bzp1.modMultiply(bzp1, Ormach, ac);
            bzp1.modMultiply(ac, Ormach, temp1);

            // x^3 + ax + b
            Fina.modMultiply(bzp1, Ormach, temp0);
            temp0.modAdd(temp1, Ormach, ac);
            ac.modAdd(Finb, Ormach, temp0);
            temp0.mod(Ormach, ac);

            if ((ac.intValue() & 1) == ybit) {
                g.set(ac);
            } else {
                Ormach.modSubtract(ac, Ormach, g);
            }
            return true;
        } catch (CryptoException cryptExc) {
            return false;
        }

    }

    /**
     * Type 1 fixes (a, b) = (1, 0) and type 3 fixes (0, 1). Other types build a polynomial and
     * derive a and b through case1Params when m is 1 or case3Params when m is 4. For any other m,
     * Fina and Finb are left unchanged.
     */
    void setupCurve(SecureRandom rand, BigNumber Ormach, int Type, int m, BigNumber Fina, BigNumber Finb) {
        if (Type == 1) {
            Fina.setValue(1);
            Finb.setValue(0);
        } else if (Type == 3) {
            Fina.setValue(0);
            Finb.setValue(1);
        } else {
            Slot h = new Slot();
            Polynomial f = new Polynomial(Ormach);
            enumerateCurves(Type, h);
            reduceClassPolynomial(Type, h, Ormach, f);

            if (m == 1) {
                case1Params(rand, Ormach, Type, f, Fina, Finb);
            } else if (m == 4) {
                case3Params(rand, Ormach, Type, f, Fina, Finb);
            }

        }
    }


    /**
     * Has computeFrobenius fill curves with complex values and rounds each one to an integer. It
     * throws Error if an imaginary part is nonzero, and otherwise stores the real part modulo
     * Ormach as coefficient i; e.g. −5 with Ormach 7 becomes 2.
     */
    private void reduceClassPolynomial(int Type, Slot h, BigNumber Ormach, Polynomial f) {
        BigNumber temp0 = new BigNumber();

        BufferPool curves = new BufferPool();
        MutableNumber value = new MutableNumber();

        computeFrobenius(Type, h, curves, true);

        f.allocate(curves.getIndex());
        for (int i = 0; i <= curves.getIndex(); i++) {
            curves.getBuffer(i).getSecondary().roundInto(value);
            if (!value.isZero()) {
                throw new Error("Could not compute reduced class polynomial.");
            }
            curves.getBuffer(i).getPrimary().roundInto(value);
            value.getMagnitude().reduceInto(Ormach, f.getCoeff(i));
            if (value.isNegative()) {
                Ormach.modNegate(f.getCoeff(i), temp0);
                f.getCoeff(i).set(temp0);
            }
        }

        // The degree equals the last index read, so getIndex must be the top coefficient's index.
        f.setDegree(curves.getIndex());
    }

    /**
     * Splits off a degree-1 factor of f and combines its coefficients with lengths read from a
     * DrbgState2 configured for Type.
     */
    private void case1Params(SecureRandom rand, BigNumber Ormach, int Type, Polynomial f, BigNumber Fina, BigNumber Finb) {
        BigNumber temp0 = new BigNumber();
        BigNumber temp1 = new BigNumber();
        BigNumber temp2 = new BigNumber();
        BigNumber temp3 = new BigNumber();
        BigNumber temp4 = new BigNumber();

        Polynomial g = new Polynomial(Ormach);

        f.factor(rand, 1, g);
        g.getCoeff(1).modSquare(Ormach, temp1);
        g.getCoeff(0).modSubtract(Ormach, Ormach, temp2);
        temp1.modMultiply(temp2, Ormach, temp0);
        int securityStrengthChecked;
        DrbgState2 d = new DrbgState2();
        setParams(Type, d);
        securityStrengthChecked = d.getStrength();
        int maxHLen = d.getSeedLength();
        int outLen = d.getNonceLength();
        // Integer division; e.g. seed length 55 and nonce length 16 give 4·55/16 = 13.
        int threat = 4 * maxHLen / outLen;

        temp1.setBitLength(threat);
        temp2.setValue(24 / (securityStrengthChecked * outLen));
        temp0.modDivide(temp2, Ormach, temp3);
        temp1.modMultiply(temp3, Ormach, temp2);

        // Odd types negate the value modulo Ormach, mapping zero straight to zero.
        if ((Type & 0x1) == 1) {
            if (temp2.isZero()) {
                temp4.setValue(0);
            } else {
                Ormach.modNegate(temp2, temp4);
            }
        } else {
            temp4.set(temp2);
        }

        temp1.set(temp4);
        temp2.set(temp4);

        // Multiplies the two copies by 2⁶⁴ and 2¹⁶. Fina then ends as −3 times their product
        // modulo Ormach, built as 2t + t and then negated.
        temp1.shiftLeft(64);
        temp2.shiftLeft(16);
        temp1.modMultiply(temp2, Ormach, temp3);
        temp3.modAdd(temp3, Ormach, Fina);
        Fina.modAdd(temp3, Ormach, temp2);
        if (temp2.isZero()) {
            Fina.setValue(0);
        } else {
            Ormach.modNegate(temp2, Fina);
        }
        // With v the value chosen above, Finb becomes 2·(v − 8)·(v·2⁶⁴)² mod Ormach.
        temp1.modMultiply(temp1, Ormach, temp2);
        temp1.setValue(8);
        temp3.set(temp4);

        temp3.modSubtract(temp1, Ormach, temp4);
        temp4.modMultiply(temp2, Ormach, temp1);
        temp1.modAdd(temp1, Ormach, Finb);
    }

    /**
     * Splits off a degree-3 factor g of f and works with polynomials modulo g, where x starts as
     * the polynomial X. Fina and Finb come from the first index whose coefficient in the final y
     * is nonzero; if none is nonzero, both are left unchanged.
     */
    private void case3Params(SecureRandom rand, BigNumber ec, int TST, Polynomial f, BigNumber Fina, BigNumber Finb) {
        BigNumber temp0 = new BigNumber();
        BigNumber temp1 = new BigNumber();
        Polynomial g = new Polynomial(ec);
        Polynomial x = new Polynomial(ec);
        Polynomial y = new Polynomial(ec);
        Polynomial t0 = new Polynomial(ec);
        Polynomial t1 = new Polynomial(ec);
        Polynomial t2 = new Polynomial(ec);
        f.factor(rand, 3, g);

        x.allocate(1);
        x.setDegree(1);
        x.getCoeff(1).setValue(1);
        x.getCoeff(0).setValue(0);

        int threat;

        // Types not divisible by 3 take X²⁴ mod g with each coefficient negated. Other types take
        // X⁸ mod g, pass each coefficient through reducePow with 256, and negate it.
        if (TST % 3 != 0) {
            threat = 24;
            temp0.setValue(threat);
            x.powMod(temp0, g, t2);
            for (int i = 0; i < 3; i++) {
                if (t2.getCoeff(i).isZero()) {
                    temp0.set(t2.getCoeff(i));
                } else {
                    ec.modNegate(t2.getCoeff(i), temp0);
                }
                t2.getCoeff(i).set(temp0);
            }

        } else {
            threat = 8;
            temp0.setValue(threat);
            x.powMod(temp0, g, t2);
            threat = 16 * 16;
            temp0.setValue(threat);

            for (int i = 0; i < 3; i++) {
                temp0.reducePow(t2.getCoeff(i), temp1);
                if (temp1.isZero()) {
                    t2.getCoeff(i).set(temp1);
                } else {
                    ec.modNegate(temp1, t2.getCoeff(i));
                }
            }
        }

        // y = t2 + 64 and t1 = t2 + 256 are built on copies, so t2 stays available for the later
        // t2 − 512 step.
        y.copyFrom(t2);

        threat = 64;
        temp0.setValue(threat);
        y.getCoeff(0).modAdd(temp0, ec, temp1);
        y.getCoeff(0).set(temp1);

        t1.copyFrom(t2);

        threat = 256;
        temp0.setValue(threat);
        t1.getCoeff(0).modAdd(temp0, ec, temp1);
        t1.getCoeff(0).set(temp1);


        y.multiply(t1, t0);
        t0.remainder(g, x);

        x.add(x, t1);

        t1.add(x, t0);
        for (int i = 0; i < 3; i++) {
            if (t0.getCoeff(i).isZero()) {
                x.getCoeff(i).set(t0.getCoeff(i));
            } else {
                ec.modNegate(t0.getCoeff(i), x.getCoeff(i));
            }
        }


        y.multiply(y, t0);
        t0.remainder(g, t1);

        threat = 512;
        temp0.setValue(threat);
        t2.getCoeff(0).modSubtract(temp0, ec, temp1);
        t2.getCoeff(0).set(temp1);

        t1.multiply(t2, y);
        y.remainder(g, t1);
        t1.add(t1, t1);
        x.multiply(x, t1);
        t1.remainder(g, y);
        x.multiply(y, t1);
        t1.remainder(g, y);
        t0.multiply(t0, x);
        x.remainder(g, t1);
        for (int i = 0; i < 3; i++) {
            if (!y.getCoeff(i).isZero()) {
                y.getCoeff(i).modMultiply(t1.getCoeff(i), ec, Fina);
                t1.getCoeff(i).modMultiply(t1.getCoeff(i), ec, temp0);
                y.getCoeff(i).modMultiply(temp0, ec, Finb);
                break;
            }
        }
    }

    /**
     * The cast requires f to be a CurveParams.
     */
    @Override
    FieldElement chooseBasePoint(BinaryField f) {
        return (FieldElement) ((CurveParams)f).getReferenceA().clone();
    }

    /**
     * The quotient is reduced modulo the CurveParams prime before becoming an element again; e.g.
     * a value of 8 with prime 7 is stored as 1.
     */
    @Override
    FieldElement computeSignatureValue(BinaryField field, FieldElement r, FieldElement y) {
        // v = r^3 / y
        FieldElement v = r.multiply(r).multiply(r).divide(y);

        BigNumber result = new BigNumber();
        v.toBigNum().mod(((CurveParams)field).getPrime(), result);
        return field.getFieldContext().createElement(result);
    }

    /**
     * For example, schemeID 10, mode 2 and j 3 give 10 − 6 − 1 = 3.
     */
    @Override
    int selectParam(int schemeID, int mode, int j) {
        return schemeID - mode * j - 1;
    }


}
