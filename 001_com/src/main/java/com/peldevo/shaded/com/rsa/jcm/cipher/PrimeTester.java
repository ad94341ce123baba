/*
 * Checks primality and runs a reduction of a binary quadratic form built from a discriminant.
 * runWitnessLoop reduces the form until |b|/2 <= a <= c and accepts only when the reduced a is 1,
 * or 4 over a prime field. searchSmallFactor divides small factors out of a number and passes the
 * cofactor to isProbablePrime, which hands cleared scratch values to isPrimeCandidate. That method
 * decides single-word values below 9000000 with SmallPrimes and sends larger ones to PrimeTester2.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

abstract class PrimeTester
{
    /**
     * Number of rounds passed to PrimeTester2 for candidates that are multi-word or at least
     * 9000000.
     */
    private static final int DEFAULT_ROUNDS = 50;
    /**
     * Upper bound on reduction steps; if the form is still not reduced after this many steps,
     * runWitnessLoop returns false.
     */
    private static final int MAX_ITERATIONS = 10000;

    /**
     * u, v, formA and formB are caller objects that are overwritten as outputs: on success formA
     * and formB hold the reduced a and b, and (u, v) holds the accumulated transformation, which
     * starts at (1, 0). The modulus is the given one when primeField is true, and 2^(fieldSize+2)
     * otherwise.
     */
    boolean runWitnessLoop(BinaryField field, int discriminant, boolean primeField, BigNum2 modulus, SignedInteger u, SignedInteger v, SignedInteger formA, SignedInteger formB)
    {
        formA.makePositive();
        formB.makePositive();
        u.makePositive();
        v.makePositive();
        SignedInteger formC = new SignedInteger();
        SignedInteger remainder = new SignedInteger();
        SignedInteger temp = new SignedInteger(discriminant);
        SignedInteger work = new SignedInteger(0);
        SignedInteger scratch = new SignedInteger();
        if (primeField)
        {
            try
            {
                // Sets a = -D mod modulus and b = its square root; a CryptoException, such as when
                // no root exists, rejects the input. a is then reset to the modulus itself.
                work.getMagnitude().modSubtract(temp.getMagnitude(), modulus, formA.getMagnitude());
                formA.getMagnitude().modSqrt(modulus, formB.getMagnitude());
                formA.getMagnitude().copyFrom(modulus);
            }
            catch (CryptoException e)
            {
                return false;
            }
        }
        else {
            int fieldSize = field.getFieldSize();
            scratch.getMagnitude().setPowerOfTwo(fieldSize + 2);
            work.getMagnitude().modSubtract(temp.getMagnitude(), scratch.getMagnitude(), formA.getMagnitude());
            formA.getMagnitude().sqrtModPowerOfTwo(fieldSize + 2, formB.getMagnitude());
            formA.getMagnitude().setPowerOfTwo(fieldSize + 2);
        }
        // c = (b² + D) / a, so a·c − b² = D when the division is exact; remainder serves only as
        // scratch here.
        formB.getMagnitude().multiply(formB.getMagnitude(), temp.getMagnitude());

        temp.getMagnitude().addInt(discriminant);
        temp.getMagnitude().divide(formA.getMagnitude(), formC.getMagnitude(), remainder.getMagnitude());

        u.getMagnitude().setValue(1);
        u.makePositive();
        v.getMagnitude().setValue(0);
        v.makePositive();
        for (int j = 1; j <= MAX_ITERATIONS; j++)
        {
            temp.getMagnitude().copyFrom(formB.getMagnitude());
            temp.getMagnitude().shiftRight(1);
            temp.makePositive();
            // stop once |b|/2 <= a <= c
            if ((formA.compareTo(temp) >= 0) && (formC.compareTo(formA) >= 0))
            {
                // For discriminant 11, a reduced a of 3 is swapped with c, b is negated and (u, v)
                // becomes (v, −u), so the acceptance test sees the other coefficient.
                if ((discriminant == 11) && formA.isPositive() && formA.getMagnitude().isEqualTo(3))
                {
                    temp.assign(u);
                    u.assign(v);
                    v.assign(temp);
                    v.negate();
                    temp.assign(formA);
                    formA.assign(formC);
                    formC.assign(temp);
                    formB.negate();
                }
                if (primeField) {
                    if (!formA.isEqualTo(1) && !formA.isEqualTo(4)) {
                        return false;
                    }
                } else if (!formA.isEqualTo(1)) {
                    return false;
                }
                return true;
            }
            // One reduction step, using a multiplier r that multiplyMod leaves in remainder,
            // derived from b's signed half plus c and from c/2. a becomes the old c, b becomes r·c
            // − b, c becomes old a − 2rb + r²c, and (u, v) becomes (u·r + v, −u). temp keeps the
            // old a until c is rebuilt.
            temp.setNegative(formB.hasNegativeSign());
            temp.add(formC, work);
            scratch.assign(formC);
            scratch.getMagnitude().shiftRight(1);

            work.multiplyMod(scratch, remainder, temp);
            u.multiply(remainder, temp);
            work.assign(u);
            temp.add(v, u);
            v.assign(work);
            v.negate();

            temp.assign(formA);
            formA.assign(formC);
            remainder.multiply(formC, work);
            scratch.assign(formB);
            work.subtract(scratch, formB);
            formB.subtract(scratch, work);

            work.multiply(remainder, scratch);
            scratch.add(temp, formC);
        }
        return false;
    }

    /**
     * Returns false when value is divisible by the square of some table prime, and true as soon as
     * a prime's square reaches value. For example, 15 survives 4 and 9 and passes at 25, while 12
     * fails at 4. If the table runs out first the result is false, and 0 fails on the first check.
     */
    boolean passesTrialDivision(int value)
    {
        for (int i = 0; i < SmallPrimes.PRIMES.length; i++)
        {
            int square = SmallPrimes.PRIMES[i] * SmallPrimes.PRIMES[i];
            if (value % square == 0) {
                return false;
            }
            if (square >= value) {
                return true;
            }
        }
        return false;
    }

    /**
     * cofactor starts as number and factor as 1. Each divisor up to limit is divided out
     * repeatedly: first the table primes, then every second integer after the last prime tried.
     * Returns false if a division would leave a quotient below minimum; otherwise returns whether
     * the remaining cofactor is a probable prime.
     */
    boolean searchSmallFactor(BigNum2 number, BigNum2 limit, BigNum2 minimum, BigNum2 factor, BigNum2 cofactor, SecureRandom random)
    {
        BigNum2 divisor = new BigNum2();
        BigNum2 quotient = new BigNum2();
        BigNum2 remainder = new BigNum2();
        cofactor.copyFrom(number);
        factor.setValue(1);
        divisor.ensureCapacity(limit.getWordCount());
        for (int i = 0; (i < SmallPrimes.PRIMES.length) && (limit.compare(divisor) >= 0); i++)
        {
            divisor.setValue(SmallPrimes.PRIMES[i]);
            if (limit.compare(divisor) < 0) {
                break;
            }
            cofactor.divide(divisor, quotient, remainder);
            while (remainder.isZero())
            {
                if (quotient.compare(minimum) < 0) {
                    return false;
                }
                cofactor.copyFrom(quotient);
                // factor·divisor is written into remainder and copied back, so remainder is
                // clobbered; the divide that follows recomputes it before the while test reads it.
                factor.multiply(divisor, remainder);
                factor.copyFrom(remainder);

                cofactor.divide(divisor, quotient, remainder);
            }
        }
        // Reached with divisor within limit only when the table ran out first; the search then
        // continues in steps of 2 from the last table prime.
        if (limit.compare(divisor) >= 0)
        {
            divisor.addInt(2);
            while (limit.compare(divisor) >= 0)
            {
                cofactor.divide(divisor, quotient, remainder);
                while (remainder.isZero())
                {
                    if (quotient.compare(minimum) < 0) {
                        return false;
                    }
                    cofactor.copyFrom(quotient);
                    factor.multiply(divisor, remainder);
                    factor.copyFrom(remainder);

                    cofactor.divide(divisor, quotient, remainder);
                }
                divisor.addInt(2);
            }
        }
        return isProbablePrime(cofactor, random);
    }

    /**
     * The three scratch values are cleared in finally, whether the test returns or throws.
     */
    boolean isProbablePrime(BigNum2 candidate, SecureRandom random)
    {
        BigNum2 work1 = new BigNum2();
        BigNum2 work2 = new BigNum2();
        BigNum2 work3 = new BigNum2();
        try
        {
            return isPrimeCandidate(candidate, work1, work2, work3, random);
        }
        finally
        {
            SensitiveDataClearer.clear(work1);
            SensitiveDataClearer.clear(work2);
            SensitiveDataClearer.clear(work3);
        }
    }

    boolean isPrimeCandidate(BigNum2 candidate, BigNum2 work1, BigNum2 work2, BigNum2 work3, SecureRandom random)
    {
        int[] words = candidate.toIntArray();
        int value = words[0];
        // Values that need more than one word, or are at least 9000000, go to PrimeTester2 with
        // DEFAULT_ROUNDS.
        if ((words.length != 1) || (words[0] >= 9000000))
        {
            return PrimeTester2.isProbablePrime(candidate, work1, work2, work3, random, DEFAULT_ROUNDS);
        }
        // Up to 3000, the answer is whether value appears in SmallPrimes.PRIMES.
        if (value <= 3000)
        {
            for (int i = 0; i < SmallPrimes.PRIMES.length; i++) {
                if (SmallPrimes.PRIMES[i] == value) {
                    return true;
                }
            }
            return false;
        }
        // Since 3000² = 9000000, any composite between 3000 and 9000000 has a prime factor of at
        // most 3000, so trial division by the table decides primality whenever the table covers
        // those primes.
        for (int i = 0; i < SmallPrimes.PRIMES.length; i++) {
            if (value % SmallPrimes.PRIMES[i] == 0) {
                return false;
            }
        }
        return true;
    }
}
