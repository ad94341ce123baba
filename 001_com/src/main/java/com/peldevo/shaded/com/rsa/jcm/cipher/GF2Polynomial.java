/*
 * Implements arithmetic on polynomials over GF(2). Coefficient i is stored as bit i of a BitVector
 * made of 32-bit words, and the degree is kept in a separate field that each operation sets or
 * recomputes. Addition is XOR, multiplication is shift-and-XOR, squaring spreads bits through a
 * lookup table, and division is word-aligned long division. gcd repeats division, and the
 * irreducibility test combines squaring, division, addition and gcd. findIrreducibleTerms searches
 * candidates with that test, while splitEqualDegree and findRoot split a polynomial using random
 * sums of repeated squares and gcds. Results are written into caller-supplied objects.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

public class GF2Polynomial implements SensitiveData, Serializable
{
    /**
     * Bit i holds the coefficient of x^i; recomputeDegree and divide mask off bits above the
     * degree before relying on the words.
     */
    private BitVector bits;
    /**
     * Tracked apart from bits, so code that writes bits directly must call setDegree or
     * recomputeDegree. The zero polynomial and the constant 1 both report degree 0.
     */
    private int degree;
    /**
     * Cap on random trials in splitEqualDegree before it gives up with a CryptoException.
     */
    private static final int MAX_FACTOR_ATTEMPTS = 100;
    
    @Override
	public void clearSensitiveData() {
        SensitiveDataClearer.clear(this.bits);
    }
    
    public GF2Polynomial() {
        this.bits = BitVector.newInstance();
    }
    
    /**
     * Sizes the vector for n+1 coefficients, x^0 through x^n, and resets the degree to 0; callers
     * set the real degree afterwards.
     */
    public void allocate(final int n) {
        final int words = BitUtil.wordCount(n + 1);
        this.bits.resize(words);
        this.degree = 0;
    }
    
    public int getDegree() {
        return this.degree;
    }
    
    public void setDegree(final int degree) {
        this.degree = degree;
    }
    
    public void assign(final GF2Polynomial other) {
        this.bits = (BitVector)other.getBits().clone();
        this.degree = other.getDegree();
    }
    
    /**
     * Builds a random polynomial of exact degree n. Random bytes fill the words, bit n is forced
     * on, and bits above n are masked off. For n = 40, two words (8 bytes) are drawn and only the
     * low 9 bits of the top word survive.
     */
    public void randomize(final SecureRandom secureRandom, final int n) {
        this.allocate(n);
        final int words = BitUtil.wordCount(n + 1);
        final byte[] array = new byte[words * 4];
        secureRandom.nextBytes(array);
        this.bits = BitVector.fromBytes(array, 0, array.length);
        this.bits.setBit(n, 1);
        BitUtil.maskTopWord(this.bits.getWords(), words, BitUtil.bitOffset(n + 1));
        this.degree = n;
    }
    
    /**
     * Searches degree n for an irreducible x^n + x^i + 1 with i from 1 upward, then for x^n + x^k
     * + x^j + x + 1 with 2 <= j < k < n. It returns the middle exponents, {i} or {1, j, k}, and
     * this object keeps the polynomial found. n2 picks the n2-th irreducible candidate in that
     * order; 1 or less picks the first. For n = 2, x^2 + x + 1 is irreducible, so n2 = 1 gives
     * {1}.
     */
    public int[] findIrreducibleTerms(final SecureRandom secureRandom, final int n, final int n2) {
        int n3 = 0;
        this.allocate(n);
        this.degree = n;
        this.bits.setBit(0, 1);
        this.bits.setBit(n, 1);
        for (int i = 1; i != this.getDegree(); ++i) {
            this.bits.setBit(i, 1);
            // The counter advances only for irreducible candidates, because && skips the increment
            // otherwise.
            if (this.isIrreducible() && ++n3 >= n2) {
                return new int[] { i };
            }
            this.bits.setBit(i, 0);
        }
        // The first loop cleared bit 1 again, so it is set here and stays on for every pentanomial
        // tried.
        this.bits.setBit(1, 1);
        for (int j = 2; j < this.getDegree() - 1; ++j) {
            for (int k = j + 1; k < this.getDegree(); ++k) {
                this.bits.setBit(j, 1);
                this.bits.setBit(k, 1);
                if (this.isIrreducible() && ++n3 >= n2) {
                    return new int[] { 1, j, k };
                }
                this.bits.setBit(j, 0);
                this.bits.setBit(k, 0);
            }
        }
        throw new CryptoException("Could not find an irreducible polynomial.");
    }
    
    public BitVector getBits() {
        return this.bits;
    }
    
    boolean isIrreducible() {
        final GF2Polynomial result = new GF2Polynomial();
        final GF2Polynomial work = new GF2Polynomial();
        final GF2Polynomial x = new GF2Polynomial();
        final GF2Polynomial power = new GF2Polynomial();
        power.allocate(2 * this.getDegree());
        // Value 2 sets only bit 1, so power and x both start as the polynomial x.
        power.getBits().setValue(2);
        power.setDegree(1);
        x.assign(power);
        for (int i = 1; i <= this.getDegree() / 2; ++i) {
            // power becomes x^(2^i) reduced modulo this polynomial
            power.square(work);
            work.divide(this, result, power);
            // Over GF(2) adding x equals subtracting it, so work is x^(2^i) - x reduced modulo
            // this polynomial. Example f = x^2 + 1: x^2 mod f = 1, plus x gives x + 1, and gcd(x +
            // 1, f) = x + 1, so the result is false; for x^2 + x + 1 the sum is 1 and the result
            // is true.
            power.add(x, work);
            work.gcd(this, result);
            // Every nonzero polynomial over GF(2) has leading coefficient 1, so a gcd exactly
            // equal to 1 means coprime.
            if (!result.getBits().equalsValue(1)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * XORs the coefficient bits, then scans for the true degree below the larger input degree,
     * since equal leading terms cancel: x^3 + x plus x^3 + 1 gives x + 1, degree 1.
     */
    public void add(final GF2Polynomial other, final GF2Polynomial result) {
        result.assign(this);
        result.getBits().xor(other.getBits());
        result.recomputeDegree((this.degree > other.getDegree()) ? this.degree : other.getDegree());
    }
    
    /**
     * Schoolbook product: array[k] holds other shifted left by k bits, with one extra word to
     * catch the overflow. For every set bit k of word j of this, array[k] is XORed into the
     * product starting at word j.
     */
    public void multiply(final GF2Polynomial other, final GF2Polynomial result) {
        final int degree = this.getDegree();
        final int degree2 = other.getDegree();
        final int words = BitUtil.wordCount(Math.max(degree, degree2) + 1);
        final int[] thisWords = this.bits.copyWords(words);
        final int[][] array = new int[32][];
        array[0] = other.bits.copyWords(words + 1);
        for (int i = 1; i < 32; ++i) {
            (array[i] = new int[words + 1])[0] = 0;
            MultiPrecisionMath.shiftLeftOne(array[i - 1], words + 1, array[i]);
        }
        final int[] array2 = new int[2 * words];
        for (int j = words - 1; j >= 0; --j) {
            for (int k = 31; k >= 0; --k) {
                if ((1 << k & thisWords[j]) != 0x0) {
                    // Indices run from words down to 0, which is words + 1 entries. The first two
                    // steps peel off one or two of them so the count left is a multiple of four
                    // for the unrolled loop. The highest product word touched is 2*words - 1.
                    int n = words;
                    if ((n & 0x1) == 0x0) {
                        final int n2 = n + j;
                        array2[n2] ^= array[k][n];
                        --n;
                    }
                    if ((n & 0x2) == 0x0) {
                        final int n3 = n + j;
                        array2[n3] ^= array[k][n];
                        --n;
                        final int n4 = n + j;
                        array2[n4] ^= array[k][n];
                        --n;
                    }
                    while (n >= 0) {
                        final int n5 = n + j;
                        array2[n5] ^= array[k][n];
                        --n;
                        final int n6 = n + j;
                        array2[n6] ^= array[k][n];
                        --n;
                        final int n7 = n + j;
                        array2[n7] ^= array[k][n];
                        --n;
                        final int n8 = n + j;
                        array2[n8] ^= array[k][n];
                        --n;
                    }
                }
            }
        }
        // Room for 2*words words; recomputeDegree then scans down from degree + degree2 to find
        // the actual top bit.
        result.allocate(2 * words * 32 - 1);
        result.getBits().setWords(array2, 2 * words);
        result.recomputeDegree(degree + degree2);
    }
    
    /**
     * Squaring over GF(2) moves bit b to bit 2b, because cross terms appear twice and cancel.
     * SPREAD turns each byte into a 16-bit value, so a source word's low two bytes fill result
     * word 2i and its high two fill word 2i + 1. The degree is set to exactly twice this degree,
     * with no scan.
     */
    public void square(final GF2Polynomial result) {
        final int[] sourceWords = this.bits.getWords();
        final int words = BitUtil.wordCount(this.getDegree() + 1);
        result.allocate(words * 32 * 2);
        final int[] resultWords = result.getBits().getWords();
        int n = 0;
        for (int i = 0; i < words; ++i) {
            resultWords[n] = SquareTable.SPREAD[sourceWords[i] & 0xFF];
            final int[] array = resultWords;
            final int n2 = n;
            array[n2] |= SquareTable.SPREAD[sourceWords[i] >>> 8 & 0xFF] << 16;
            ++n;
            resultWords[n] = SquareTable.SPREAD[sourceWords[i] >>> 16 & 0xFF];
            final int[] array2 = resultWords;
            final int n3 = n;
            array2[n3] |= SquareTable.SPREAD[sourceWords[i] >>> 24] << 16;
            ++n;
        }
        result.getBits().setLength(resultWords.length);
        result.getBits().normalize();
        result.degree = this.degree * 2;
    }
    
    /**
     * Long division into quotient and remainder. A zero divisor throws CryptoException; a dividend
     * of lower degree becomes the remainder with a zero quotient. Otherwise both operands are
     * shifted so the divisor's leading bit sits at bit 0 of its top word. Each set bit of the
     * running remainder above that point is then cancelled by XORing in a shifted divisor.
     */
    public void divide(final GF2Polynomial divisor, final GF2Polynomial quotient, final GF2Polynomial remainder) {
        final GF2Polynomial dividend = this;
        if (divisor.getBits().isZero()) {
            throw new CryptoException("Can not divide by zero.");
        }
        int n = dividend.getDegree() - divisor.getDegree();
        if (n < 0) {
            remainder.assign(dividend);
            quotient.allocate(0);
            return;
        }
        quotient.allocate(n);
        remainder.allocate(divisor.getDegree());
        int words = BitUtil.wordCount(dividend.getDegree() + 1);
        int divisorWords = BitUtil.wordCount(divisor.getDegree() + 1);
        final int[] array = new int[(words + 2) * 4];
        final int[] array2 = new int[(divisorWords + 2) * 4];
        final int[] dividendWords = dividend.getBits().getWords();
        // Masks the dividend's own top word to its degree+1 live bits, in place, so stray higher
        // bits cannot enter the division.
        BitUtil.maskTopWord(dividendWords, words, (dividend.getDegree() + 1) % 32);
        // For divisor degree 40 the leading bit is bit 8 of word 1, and a shift of 24 moves it to
        // bit 0 of word 2, hence the extra word on each side. A degree that is a multiple of 32 is
        // already at bit 0.
        int shift = BitUtil.bitOffset(divisor.getDegree());
        if (shift != 0) {
            shift = 32 - shift;
            array[words] = MultiPrecisionMath.shiftLeft(dividendWords, words - 1, shift, array);
            MultiPrecisionMath.shiftLeft(divisor.getBits().getWords(), divisorWords - 1, shift, array2);
            ++words;
            ++divisorWords;
        }
        else {
            array[words] = MultiPrecisionMath.shiftLeft(dividendWords, words - 1, shift, array);
            MultiPrecisionMath.shiftLeft(divisor.getBits().getWords(), divisorWords - 1, shift, array2);
        }
        final int[] quotientWords = quotient.getBits().getWords();
        // i walks the quotient words from high to low; word i + divisorWords - 1 of the remainder
        // lines up with the divisor's top word.
        for (int i = words - divisorWords; i >= 0; --i) {
            // Bits 31 down to 1 need the divisor shifted left by j bits, with the spill n3 carried
            // into the next word; the matching quotient term is bit j of word i.
            for (int j = 31; j > 0; --j) {
                if (BitUtil.isBitSet(array[i + divisorWords - 1], j)) {
                    int n3 = 0;
                    final int n4 = 32 - j;
                    for (int k = 0; k < divisorWords; ++k) {
                        final int n5 = array2[k] << j;
                        final int n6 = array2[k] >>> n4;
                        final int n7 = i + k;
                        array[n7] ^= (n5 | n3);
                        n3 = n6;
                    }
                    final int n8 = i;
                    quotientWords[n8] ^= 1 << j;
                }
            }
            // Bit 0 is already aligned with the divisor's leading bit, so the divisor is XORed in
            // unshifted.
            if ((array[i + divisorWords - 1] & 0x1) != 0x0) {
                for (int l = 0; l < divisorWords; ++l) {
                    final int n9 = i + l;
                    array[n9] ^= array2[l];
                }
                final int n10 = i;
                quotientWords[n10] ^= 1;
            }
        }
        final int[] remainderWords = remainder.getBits().getWords();
        // Undoes the normalizing shift so the remainder's bits return to their true positions.
        if (shift == 0) {
            System.arraycopy(array, 0, remainderWords, 0, divisorWords);
        }
        else {
            MultiPrecisionMath.shiftRight(array, divisorWords - 2, shift, remainderWords);
        }
        quotient.recomputeDegree(dividend.getDegree() - divisor.getDegree());
        remainder.recomputeDegree(divisor.getDegree() - 1);
        remainder.getBits().setLength(divisorWords - 1);
        remainder.getBits().normalize();
    }
    
    /**
     * Treats n as an upper bound: it masks off bits above n, then takes the highest set bit as the
     * degree. With n = 40 and bit 35 highest, the scan stops at word 1, bit 3, giving 32*1 + 3 =
     * 35. Both n = -1 and an all-zero vector give degree 0.
     */
    public void recomputeDegree(final int n) {
        if (n == -1) {
            this.degree = 0;
            return;
        }
        final int[] words = this.bits.getWords();
        final int wordCount = BitUtil.wordCount(n + 1);
        BitUtil.maskTopWord(words, wordCount, (n + 1) % 32);
        int i;
        for (i = wordCount - 1; i >= 0 && words[i] == 0; --i) {}
        if (i >= 0) {
            int n2;
            for (n2 = 31; n2 >= 0 && !BitUtil.isBitSet(words[i], n2); --n2) {}
            this.degree = 32 * i + n2;
        }
        else {
            this.degree = 0;
        }
    }
    
    /**
     * Euclid's algorithm replaces (result, current) with (current, result mod current) until
     * current is zero, leaving the last nonzero remainder in result. A zero this yields a copy of
     * other. No scaling is needed, since every nonzero polynomial over GF(2) has leading
     * coefficient 1.
     */
    public void gcd(final GF2Polynomial other, final GF2Polynomial result) {
        final GF2Polynomial current = new GF2Polynomial();
        final GF2Polynomial remainder = new GF2Polynomial();
        final GF2Polynomial quotient = new GF2Polynomial();
        if (this.bits.isZero()) {
            result.assign(other);
            return;
        }
        result.assign(this);
        current.assign(other);
        while (!current.getBits().isZero()) {
            result.divide(current, quotient, remainder);
            result.assign(current);
            current.assign(remainder);
        }
    }
    
    /**
     * Expects this polynomial to be a product of degree-n factors and narrows it to one such
     * factor in factor. Each trial takes a random t of degree 2n - 1 and computes t + t^2 + ... +
     * t^(2^(n-1)) mod factor. Its gcd with factor splits factor when that gcd's degree lies
     * strictly between 0 and factor's degree. Throws after MAX_FACTOR_ATTEMPTS trials, or if the
     * final degree is not n.
     */
    public void splitEqualDegree(final SecureRandom secureRandom, final int n, final GF2Polynomial factor) {
        final GF2Polynomial gf2Polynomial2 = new GF2Polynomial();
        final GF2Polynomial gf2Polynomial3 = new GF2Polynomial();
        final GF2Polynomial gf2Polynomial4 = new GF2Polynomial();
        int n2 = 0;
        final GF2Polynomial gf2Polynomial5 = new GF2Polynomial();
        factor.assign(this);
        while (factor.getDegree() > n) {
            if (++n2 > MAX_FACTOR_ATTEMPTS) {
                throw new CryptoException("Could not factor polynomial.");
            }
            gf2Polynomial5.randomize(secureRandom, 2 * n - 1);
            gf2Polynomial2.assign(gf2Polynomial5);
            // Each pass squares and adds t, so after pass i the value is t + t^2 + ... + t^(2^i);
            // for n = 2 a single pass gives t^2 + t.
            for (int i = 1; i < n; ++i) {
                gf2Polynomial2.square(gf2Polynomial3);
                gf2Polynomial3.add(gf2Polynomial5, gf2Polynomial4);
                gf2Polynomial4.divide(factor, gf2Polynomial3, gf2Polynomial2);
            }
            gf2Polynomial2.gcd(factor, gf2Polynomial3);
            // A gcd of degree 0, or of factor's full degree, does not split factor, so a fresh t
            // is drawn.
            if (gf2Polynomial3.getDegree() == 0) {
                continue;
            }
            if (gf2Polynomial3.getDegree() == factor.getDegree()) {
                continue;
            }
            // Keeps whichever of the gcd and the cofactor factor/gcd has the lower degree, so the
            // degree at least halves each split.
            if (gf2Polynomial3.getDegree() * 2 > factor.getDegree()) {
                factor.divide(gf2Polynomial3, gf2Polynomial4, gf2Polynomial2);
                factor.assign(gf2Polynomial4);
            }
            else {
                factor.assign(gf2Polynomial3);
            }
        }
        if (factor.getDegree() != n) {
            throw new CryptoException("Could not factor polynomial.");
        }
    }
    
    /**
     * Finds a field element by the same random splitting, applied to a Polynomial2 built from this
     * polynomial by setFromExponent. Each trial uses a*x with a random field element a and sums
     * its repeated squares modulo the polynomial over fieldSize - 1 rounds. It splits on a proper
     * gcd until degree 1 remains, then returns that linear polynomial's constant coefficient.
     */
    public FieldElement findRoot(final SecureRandom secureRandom, final DomainParams2 domainParams2) {
        final PointFactory pointFactory = domainParams2.getPointFactory();
        final Polynomial2 polynomial2 = new Polynomial2(domainParams2);
        final Polynomial2 polynomial3 = new Polynomial2(domainParams2);
        final Polynomial2 polynomial4 = new Polynomial2(domainParams2);
        final Polynomial2 polynomial5 = new Polynomial2(domainParams2);
        polynomial4.setFromExponent(this);
        polynomial2.resize(2 * polynomial4.getDegree());
        polynomial3.resize(1);
        while (polynomial4.getDegree() > 1) {
            // domainParams2 is cast to EllipticCurve2 here, so it must be one.
            polynomial3.getCoefficients()[1] = this.randomElement(secureRandom, (EllipticCurve2)domainParams2);
            polynomial3.getCoefficients()[0] = pointFactory.newPoint();
            polynomial3.setDegree(1);
            polynomial2.assign(polynomial3);
            for (int i = 1; i < domainParams2.getFieldSize(); ++i) {
                polynomial2.square(polynomial5);
                polynomial2.assign(polynomial5);
                polynomial2.add(polynomial3, polynomial5);
                polynomial5.mod(polynomial4, polynomial2);
            }
            polynomial2.gcd(polynomial4, polynomial5);
            if (polynomial5.getDegree() == 0) {
                continue;
            }
            if (polynomial5.getDegree() == polynomial4.getDegree()) {
                continue;
            }
            if (2 * polynomial5.getDegree() > polynomial4.getDegree()) {
                polynomial4.divide(polynomial5, polynomial2, polynomial3);
                polynomial4.assign(polynomial2);
            }
            else {
                polynomial4.assign(polynomial5);
            }
        }
        return polynomial4.getCoefficients()[0];
    }
    
    /**
     * Draws a random BigNumber bounded by the curve's reduction polynomial read as a number, then
     * converts it to a field element.
     */
    private FieldElement randomElement(final SecureRandom secureRandom, final EllipticCurve2 ellipticCurve2) {
        final BigNumber value = new BigNumber();
        value.setRandom(secureRandom, new BigNumber(ellipticCurve2.getReductionPoly()));
        return ellipticCurve2.getFieldOps().toFieldElement(value);
    }
}
