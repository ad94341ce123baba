/*
 * Holds two independent pieces of computation. createParams builds field parameters from a seed
 * over a binary field: it hashes the seed and then successive seed values, joins the hashes into
 * one integer, and lets subclasses choose the other element and compute the second value, with
 * validator checks before anything is returned. enumerateCurves and addCurve fill a linked list of
 * (D, T, E) entries in a Slot. computeFrobenius then multiplies together one linear factor (x − θ)
 * per entry, or two for flagged entries, using high-precision float and dual-element arithmetic to
 * build each θ. The names sign and computeFrobenius do not describe what these methods compute.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

abstract class HashedSignerBase implements CurveParamsFactory
{
    final SecureRandom random;

    /**
     * Must be set before sign or createParams runs, since both dereference it.
     */
    CurveParameters2 validator;

    private static final int BITS_PER_BYTE = 8;

    HashedSignerBase(SecureRandom secureRandom0)
    {
        this.random = secureRandom0;
    }

    @Override
    public CurveParams2 sign(BinaryField binaryField0, MessageDigest messageDigest0, byte[] bytes0)
    {
        FieldElement rxy = null;
        // Passes a null element, so createParams always falls back to the subclass's
        // chooseBasePoint here.
        CurveParams2 curveParams = createParams(bytes0, messageDigest0, binaryField0, rxy);
        // Checked in addition to the isRejected test inside createParams; failing either yields
        // null.
        if (!this.validator.isValid(curveParams, null))
        {
            return null;
        }
        return curveParams;
    }

    @Override
    public CurveParams2 createParams(byte[] m, MessageDigest messageDigest0, BinaryField binaryField0,
                                     FieldElement fieldElement0)
    {
        // Digest size in bits; label counts the hash blocks after the first. For a 163-bit field
        // and a 160-bit digest, label = 162 / 160 = 1, giving two blocks in all.
        int i = messageDigest0.getDigestSize() << 3;
        int u = binaryField0.getFieldSize();
        int label = (u - 1) / i;
        int v = selectParam(u, label, i);
        byte[] hash = new byte[messageDigest0.getDigestSize()];
        hashInto(m, messageDigest0, hash);
        BigNum2 bigNum0 = new BigNum2(hash, 0, hash.length);
        BigNum2 bigNum1 = new BigNum2();
        // The first block keeps only the low v bits of the seed's hash, where v comes from the
        // subclass.
        bigNum1.setPowerOfTwo(v);
        BigNum2[] bigNum2Array = new BigNum2[label + 1];
        bigNum2Array[0] = new BigNum2();
        bigNum0.mod(bigNum1, bigNum2Array[0]);
        BigNum2 bigNumv = new BigNum2(m, 0, m.length);
        BigNum2 bigNum2 = new BigNum2();
        BigNum2 bigNum21 = new BigNum2();
        // Modulus 2^(8·seed length), so an incremented seed wraps within its own byte length
        // instead of growing.
        bigNum21.setPowerOfTwo(m.length << 3);
        // Hashes the seed incremented modulo 2^(seed bits) for each further block.
        for (int i13 = 1; i13 <= label; i13++)
        {
            bigNumv.addInt(1);
            bigNumv.mod(bigNum21, bigNum2);
            hashInto(bigNum2.toOctetString(), messageDigest0, hash);
            bigNum2Array[i13] = new BigNum2(hash, 0, hash.length);
        }
        // Places block 0 highest and the last block lowest, each block being i bits wide.
        BigNum2 bigNum22 = combineBlocks(bigNum2Array, i, label);
        FieldElement fieldElement1 = binaryField0.getElementFactory().fromBigNum(bigNum22);
        if (fieldElement0 == null)
        {
            fieldElement0 = chooseBasePoint(binaryField0);
        }
        // A null from the subclass means no usable value for this seed, and null is returned.
        FieldElement fieldElement2 = computeSignatureValue(binaryField0, fieldElement0, fieldElement1);
        if (fieldElement2 == null)
        {
            return null;
        }
        CurveParams2 curveParams0 = new CurveParams2(binaryField0, fieldElement0, fieldElement2, m,
                messageDigest0.getAlg(), true, (byte[][]) null);
        if (this.validator.isRejected(curveParams0))
        {
            return null;
        }
        return curveParams0;
    }

    abstract FieldElement computeSignatureValue(BinaryField binaryField0,
                                                FieldElement fieldElement0, FieldElement fieldElement1);

    abstract FieldElement chooseBasePoint(BinaryField binaryField0);

    void hashInto(byte[] m, MessageDigest messageDigest0, byte[] bytes0)
    {
        // Resets first so that no earlier update leaks into the hash; bytes0 must hold a full
        // digest at offset 0.
        messageDigest0.reset();
        messageDigest0.update(m, 0, m.length);
        messageDigest0.digest(bytes0, 0);
    }

    /**
     * Returns the sum of block_j·2^(i·(i2−j)) for j < i2, plus block_i2 unshifted; with i = 160
     * and i2 = 1 that is block0·2^160 + block1. The array needs i2 + 1 entries.
     */
    BigNum2 combineBlocks(BigNum2[] bigNum2Array, int i, int i2)
    {
        BigNum2 block;
        int j;
        BigNum2 bigNum2 = new BigNum2();
        BigNum2 bigNum21 = new BigNum2();
        BigNum2 bigNum3 = new BigNum2();
        for (j = 0; j < i2; j++)
        {

            block = bigNum2Array[j];
            bigNum21.setPowerOfTwo(i * (i2 - j));
            block.multiply(bigNum21, bigNum3);
            bigNum2.addInPlace(bigNum3);
        }

        bigNum2.addInPlace(bigNum2Array[i2]);
        return bigNum2;
    }

    abstract int selectParam(int i, int i2, int i3);

    void computeFrobenius(int degree, Slot slot0, BufferPool bufferPool0, boolean negativeExponent)
    {
        DualFieldElement theta = new DualFieldElement();
        BufferPool[] polynomials = new BufferPool[2];
        BigFloat bigFloat0 = new BigFloat();
        BigFloat bigFloat1 = new BigFloat();
        DrbgState2 ds = new DrbgState2();
        // Fixes strength, seedLength and nonceLength from the degree; those values select the
        // branches used below and in computeStep.
        setParams(degree, ds);
        int precision = estimatePrecision(degree, slot0);
        int wPrecision = 2 * (precision + 32 - 1) / 32;
        bigFloat0.setValue(precision);
        bigFloat0.makeNegative();
        bigFloat0.arctan(wPrecision, bigFloat1);
        int newPrecision = (bigFloat1.getExponent()
                - bigFloat1.getWordLength()) + 1;
        // When negativeExponent is false the working precision shrinks to a tenth plus 2, for
        // example 60 becomes 8.
        if (!negativeExponent)
        {
            newPrecision = (newPrecision / 10) + 2;
        }
        // Term bound passed to powerLadder: for precision 100, sqrt(100·ln 100) + 1 ≈ 22.46,
        // giving 22.
        int d = (int) (Math.sqrt(precision * Math.log(precision)) + 1.0D);
        // keyBuffer holds π and counter ends up as sqrt(π·nonceLength / 24); nonceLength is 1, 2
        // or 4, so 24 / nonceLength divides exactly.
        ds.getKeyBuffer().computePi(newPrecision);
        bigFloat0.setValue(24 / ds.getNonceLength());
        ds.getKeyBuffer().divideRounded(bigFloat0, newPrecision, bigFloat1);
        bigFloat1.sqrt(newPrecision, ds.getCounter());
        // setParams yields only seedLength 0, 2, 3 or 6: 0 gives 1, 3 gives 1/√2, 2 gives 1/∛2,
        // and 6 takes the scaled-value branch.
        if (ds.getSeedLength() == 0)
        {
            ds.getValueBuffer().setValue(1);
        }
        else
        {
            if (ds.getSeedLength() == 6)
            {
                ds.getValueBuffer().setScaledValue(Integer.MIN_VALUE);
            }
            else
            {
                bigFloat0.setValue(2);
                if (ds.getSeedLength() == 3)
                {
                    bigFloat0.sqrt(newPrecision, bigFloat1);
                }
                else
                {
                    bigFloat0.cbrt(newPrecision, bigFloat1);
                }
                bigFloat0.setValue(1);
                bigFloat0.divideRounded(bigFloat1, newPrecision,
                        ds.getValueBuffer());
            }
        }
        bigFloat0.setValue(2);
        bigFloat0.sqrt(newPrecision, ds.getChainBuffer());
        // Two buffers alternate as source and destination, and first marks the one holding the
        // current product, which starts as the constant 1.
        polynomials[0] = new BufferPool(slot0.getIndex());
        polynomials[1] = new BufferPool(slot0.getIndex());
        polynomials[0].getBuffer(0).setValue(1);
        int first = 0;
        NodeState ls = slot0.getItem();
        // Walks the list from the head through parent links; a flagged entry adds a second factor
        // whose θ has its secondary part negated, so it contributes two degrees.
        while (ls != null)
        {
            computeStep(degree, ls.getIndex(), ls.getLevel(), ls.getSize(), ds,
                    newPrecision, d, theta);
            multiplyInto(polynomials[first], theta, newPrecision, polynomials[first ^ 1]);
            first ^= 1;
            if (ls.isFlag())
            {
                theta.getSecondary().negate();
                multiplyInto(polynomials[first], theta, newPrecision, polynomials[first ^ 1]);
                first ^= 1;
            }
            ls = ls.getParent();
        }
        // The slot index counts the factors added by addCurve, which is the degree of the product,
        // so coefficients 0 through that index are copied out.
        bufferPool0.allocate(slot0.getIndex());
        for (int i16 = 0; i16 <= polynomials[first].getIndex(); i16++)
        {
            bufferPool0.getBuffer(i16).copyFrom(polynomials[first].getBuffer(i16));
        }
        bufferPool0.setIndex(polynomials[first].getIndex());
    }

    private void computeStep(int degree, int i1, int i2, int i3, DrbgState2 ds, int precision, int d, DualFieldElement theta)
    {
        DualFieldElement dualFieldElement0 = new DualFieldElement();
        DualFieldElement dualFieldElement1 = new DualFieldElement();
        DualFieldElement dualFieldElement2 = new DualFieldElement();
        BigNum2 bigNum0 = new BigNum2();
        BigNum2 bigNum1 = new BigNum2();
        SignedInteger sgn = new SignedInteger();
        SignedInteger u = new SignedInteger();
        SignedInteger v = new SignedInteger();
        SignedInteger w = new SignedInteger();
        SignedInteger z = new SignedInteger();
        boolean isSImatching = false;
        int i4;
        u.setValue(i1);
        v.setValue(i3);
        int degMod = degree % 8;
        // Cases on parity: D even selects case 2, D odd with E even selects case 1, and both odd
        // selects case 0 and sets isSImatching.
        if ((i1 & 1) == 0)
        {
            i4 = 2;
        }
        else
        {
            if ((i3 & 1) == 0)
            {
                i4 = 1;
            }
            else
            {
                i4 = 0;
                isSImatching = true;
            }
        }
        u.multiply(v, w);
        // Builds the exponent sgn from D and E; in the else branch sgn = u + u²v − v, so D = 1 and
        // E = 3 give 1 + 3 − 3 = 1.
        if (!isSImatching && (degMod != 5 || (i3 & 1) != 0))
        {
            if ((i3 & 1) == 0)
            {
                w.multiply(v, z);
                u.subtract(z, w);
                z.assign(v);
                z.getMagnitude().shiftLeft(1);
                w.add(z, sgn);
            }
            else
            {
                if (degMod == 3)
                {
                    u.subtract(v, sgn);
                    w.multiply(v, z);
                    sgn.add(z, w);
                    z.getMagnitude().shiftLeft(2);
                    w.add(z, sgn);
                }
                else
                {
                    w.multiply(v, z);
                    u.subtract(v, w);
                    w.subtract(z, sgn);
                }
            }
        }
        else
        {
            w.multiply(u, z);
            u.add(z, w);
            w.subtract(v, sgn);
        }
        if ((i1 & 1) == 1)
        {
            u.multiply(u, w);
        }
        else
        {
            v.multiply(v, w);
        }
        // For odd x, x² − 1 is a multiple of 8 and bit 3 is set only when x ≡ 3 or 5 (mod 8): x =
        // 3 gives 8, sign −1; x = 7 gives 48, sign +1.
        w.getMagnitude().subtractInt(1);
        int sgnifi = w.getMagnitude().testBit(3) ? -1 : 1;
        int l;
        if (degMod == 3 && !isSImatching)
        {
            l = -sgnifi;
        }
        else
        {
            if (degMod != 1 && degMod != 2 && degMod != 6)
            {
                if (degMod != 7 || !isSImatching)
                {
                    l = 1;
                }
                else
                {
                    l = sgnifi;
                }
            }
            else
            {
                l = sgnifi;
            }
        }
        bigNum0.setValue(i2);
        bigNum0.multiply(sgn.getMagnitude(), bigNum1);
        // counter^(T·|sgn|), inverted when sgn is negative.
        ds.getCounter().power(bigNum1, precision, dualFieldElement2);
        if (sgn.isNegative())
        {
            dualFieldElement1.setValue(1);
            dualFieldElement1.divide(dualFieldElement2, precision, dualFieldElement0);
        }
        else
        {
            dualFieldElement0.copyFrom(dualFieldElement2);
        }
        // Overwrites dualFieldElement2 with the pair result, which is then raised to the
        // nonceLength-th power: squared for 2, squared twice for 4, unchanged for 1.
        computeStepPair(i4, degree, i1, i2, ds, precision, d, dualFieldElement2);
        if (ds.getNonceLength() == 2)
        {
            dualFieldElement2.multiply(dualFieldElement2, precision, dualFieldElement1);
            dualFieldElement2.copyFrom(dualFieldElement1);
        }
        else
        {
            if (ds.getNonceLength() == 4)
            {
                dualFieldElement2.multiply(dualFieldElement2, precision, dualFieldElement1);
                dualFieldElement1.multiply(dualFieldElement1, precision, dualFieldElement2);
            }
        }
        dualFieldElement0.multiplyByFloat(ds.getValueBuffer(), precision, dualFieldElement1);
        dualFieldElement1.multiply(dualFieldElement2, precision, theta);
        if (l < 0)
        {
            theta.getPrimary().negate();
            theta.getSecondary().negate();
        }
        // Entries from a degree divisible by 3 have θ cubed.
        if (ds.getStrength() == 3)
        {
            theta.multiply(theta, precision, dualFieldElement0);
            theta.multiply(dualFieldElement0, precision, dualFieldElement2);
            theta.copyFrom(dualFieldElement2);
        }
    }

    private void computeStepPair(int i0, int degree, int i2, int i3, DrbgState2 ds, int precision, int d, DualFieldElement theta)
    {
        DualFieldElement dualFieldElement0 = new DualFieldElement();
        DualFieldElement dualFieldElement1 = new DualFieldElement();
        DualFieldElement dualFieldElement2 = new DualFieldElement();
        DualFieldElement dualFieldElement4 = new DualFieldElement();
        DualFieldElement dualFieldElement5 = new DualFieldElement();
        BigNum2 bigNum = new BigNum2();
        BigFloat bigFloatA = new BigFloat();
        BigFloat bigFloatB = new BigFloat();
        // Only cases 0, 1 and 2 are accepted; the divisor is 24·D for 0 and 1 and 12·D for 2, and
        // any other case throws.
        if (i0 == 0 || i0 == 1)
        {
            bigFloatB.setValue(24 * i2);
        }
        else
        {
            if (i0 == 2)
            {
                bigFloatB.setValue(12 * i2);
            }
            else
            {
                throw new CryptoException("Invalid argument, i.");
            }
        }
        bigFloatA.setValue(degree);
        bigFloatA.sqrt(precision + 1, dualFieldElement1.getPrimary());
        dualFieldElement1.getPrimary().negate();
        dualFieldElement1.getSecondary().setValue(i3);
        dualFieldElement1.multiplyByFloat(ds.getKeyBuffer(), precision + 1, dualFieldElement0);
        dualFieldElement0.getPrimary().divideRounded(bigFloatB, precision + 1, dualFieldElement1.getPrimary());
        dualFieldElement0.getSecondary().divideRounded(bigFloatB, precision + 1, dualFieldElement1.getSecondary());
        dualFieldElement1.getPrimary().arctan(precision + 1, bigFloatA);
        dualFieldElement1.getSecondary().sqrtInto(precision + 1, dualFieldElement2);
        dualFieldElement2.multiplyByFloat(bigFloatA, precision + 1, dualFieldElement0);
        bigNum.setValue(24);
        dualFieldElement0.power(bigNum, precision + 1, dualFieldElement5);
        if (i0 == 2)
        {
            dualFieldElement0.multiplyByFloat(ds.getChainBuffer(), precision, dualFieldElement1);
            powerLadder(dualFieldElement5, precision, d, dualFieldElement4);
            dualFieldElement5.multiply(dualFieldElement5, precision, dualFieldElement0);
            powerLadder(dualFieldElement0, precision, d, dualFieldElement2);
        }
        else
        {
            dualFieldElement4.setValue(1);
            dualFieldElement4.divide(dualFieldElement0, precision, dualFieldElement1);
            if (i0 == 0)
            {
                dualFieldElement5.getPrimary().negate();
                dualFieldElement5.getSecondary().negate();
            }
            powerLadder(dualFieldElement5, precision, d, dualFieldElement2);
            dualFieldElement5.multiply(dualFieldElement5, precision, dualFieldElement0);
            powerLadder(dualFieldElement0, precision, d, dualFieldElement4);
        }
        // Multiplies at twice the precision before the final division into theta.
        dualFieldElement1.multiply(dualFieldElement2, 2 * precision, dualFieldElement0);
        dualFieldElement0.divide(dualFieldElement4, precision, theta);
    }

    private void powerLadder(DualFieldElement b, int precision, int d, DualFieldElement result)
    {
        DualFieldElement tmp1 = new DualFieldElement();
        DualFieldElement tmp2 = new DualFieldElement();
        DualFieldElement mb2 = new DualFieldElement();
        DualFieldElement mb3 = new DualFieldElement();
        DualFieldElement tmp3 = new DualFieldElement();
        int c;
        // Builds 1 − b − b² + b⁵ + b⁷ − b¹² − b¹⁵ + … with exponents from the generalized
        // pentagonal numbers, which is the truncated product of (1 − bⁿ); each pass adds or
        // subtracts one pair, signs alternating by pass.
        result.setValue(1);
        tmp1.copyFrom(b);
        b.multiply(b, precision, tmp2);
        mb3.copyFrom(b);
        tmp2.multiply(b, precision, mb2);
        result.subtract(tmp1, precision, tmp3);
        tmp3.subtract(tmp2, precision, result);
        c = 1;
        while (c <= d >>> 1)
        {
            // mb3 gains a factor b³ each pass, which steps both exponents to the next pair: b⁴·b =
            // b⁵ and b⁴·b²·b = b⁷.
            mb3.multiply(mb2, precision, tmp3);
            mb3.copyFrom(tmp3);
            mb3.multiply(tmp1, precision, tmp3);
            tmp1.copyFrom(tmp3);
            mb3.multiply(tmp2, precision, tmp3);
            tmp3.multiply(b, precision, tmp2);
            c++;
            if ((c & 1) == 1)
            {
                result.subtract(tmp1, precision, tmp3);
                tmp3.subtract(tmp2, precision, result);
            }
            else
            {
                result.add(tmp1, precision, tmp3);
                tmp3.add(tmp2, precision, result);
            }
        }
    }

    private int estimatePrecision(int degree, Slot slot0)
    {
        // For slot index 3, degree 100 and a single unflagged entry with D = 1: 3 + 16 +
        // (int)(π·10 + 1) = 19 + 32 = 51.
        int precision = slot0.getIndex() + 16;
        double d = 0.0D;
        NodeState ls = slot0.getItem();
        while (ls != null)
        {
            if (ls.isFlag())
            {
                d += 2.0D / ls.getIndex();
            }
            else
            {
                d += 1.0D / ls.getIndex();
            }
            ls = ls.getParent();
        }
        return precision + (int) ((d * (3.141592653589793D * Math.sqrt(degree)))
                + 1.0D);
    }

    void setParams(int degree, DrbgState2 ds)
    {
        // For degree 163: 163 mod 3 ≠ 0 gives strength 1, and 163 & 7 = 3 gives seedLength 0 and
        // nonceLength 1.
        int strength = 1;
        if (degree % 3 == 0)
        {
            strength = 3;
        }
        int degMod = degree & 7;
        int seedLength = 0;
        if (degMod == 5)
        {
            seedLength = 6;
        }
        else if (degMod == 3)
        {
            if (strength == 3)
            {
                seedLength = 2;
            }
        }
        else
        {
            seedLength = 3;
        }

        int nonceLength;
        if (degMod == 5)
        {
            nonceLength = 4;
        }
        else if (degMod == 3 || degMod == 7)
        {
            nonceLength = 1;
        }
        else
        {
            nonceLength = 2;
        }
        ds.setStrength(strength);
        ds.setSeedLength(seedLength);
        ds.setNonceLength(nonceLength);
    }

    private void multiplyInto(BufferPool p, DualFieldElement theta, int precision, BufferPool q)
    {
        DualFieldElement tmp1 = new DualFieldElement();
        // A product of degree n+1 needs n+2 coefficients in q.
        if (q.getCapacity() < p.getIndex() + 2)
        {
            throw new CryptoException("Destination polynomial is not large enough to store result.");
        }
        // Computes q = p·(x − θ): q0 = −p0·θ, qi = p(i−1) − pi·θ, and the top coefficient is
        // copied from p.
        p.getBuffer(0).multiply(theta, precision, tmp1);
        tmp1.getPrimary().negate();
        tmp1.getSecondary().negate();
        q.getBuffer(0).copyFrom(tmp1);
        int n = p.getIndex();
        for (int i = 1; i <= n; i++)
        {
            p.getBuffer(i).multiply(theta, precision, tmp1);
            p.getBuffer(i - 1).subtract(tmp1, precision, q.getBuffer(i));
        }
        q.getBuffer(n + 1).copyFrom(p.getBuffer(n));
        q.setIndex(p.getIndex() + 1);
    }

    void enumerateCurves(int fieldSize, Slot slot0)
    {
        int endPoint;
        int t = 0;
        // Keeps t with 3t² ≤ fieldSize and scans divisors D of fieldSize + t², from 2t (or 1 when
        // t is 0) while D² ≤ deg. For fieldSize 5 this adds (1, 0, 5) and (2, 1, 3), each once.
        for (; t * t * 3 <= fieldSize; t = t + 1)
        {
            int deg = fieldSize + (t * t);
            if (t == 0)
            {
                endPoint = 1;
            }
            else
            {
                endPoint = 2 * t;
            }
            for (int D = endPoint; D * D <= deg; D = D + 1)
            {
                if (deg % D == 0)
                {
                    int E = deg / D;
                    if (BitUtil.gcd(D, 2 * t, E) == 1)
                    {
                        // Entries with t = 0, D = E or D = 2t count once; all others are flagged
                        // and count twice.
                        if (t == 0 || D == E || D == (2 * t))
                        {
                            addCurve(slot0, D, t, E, 1);
                        }
                        else
                        {
                            addCurve(slot0, D, t, E, 2);
                        }
                    }
                }
            }
        }
    }

    private void addCurve(Slot slot0, int D, int T, int E, int times)
    {
        DeviceFlags ls = new DeviceFlags();
        // Pushes the new node at the head, so later entries are visited first when the list is
        // walked through parents.
        ls.setParent(slot0.getItem());
        slot0.setItem(ls);
        ls.setIndex(D);
        ls.setLevel(T);
        ls.setSize(E);
        if (times == 2)
        {
            ls.setFlag(true);
            slot0.setIndex(slot0.getIndex() + 2);
        }
        else
        {
            ls.setFlag(false);
            slot0.setIndex(slot0.getIndex() + 1);
        }
    }
}
