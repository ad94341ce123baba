/*
 * Represents polynomials whose coefficients are BigNumber residues modulo one shared modulus,
 * stored lowest power first in an array whose length (the capacity) can exceed degree + 1.
 * Arithmetic methods write into a caller-supplied result polynomial: they reallocate it, which
 * wipes its old coefficients and resets its degree to 0, and then set the degree explicitly or
 * through normalize. remainder and makeMonic feed gcd, powMod and divideAndRemainder, which drive
 * the random splitting loop in factor. compose, scale and add build the multiply-by-(x + a) step
 * that randomRoot uses to split off a degree-one factor.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

public class Polynomial
    implements JCMCloneable, SensitiveData, Serializable
{
    /**
     * Shared by all coefficient arithmetic; every temporary polynomial built inside a method
     * reuses it.
     */
    private final BigNumber modulus;
    /**
     * Index i holds the coefficient of x^i; null until allocate or copyFrom runs, and getCoeff is
     * the only accessor that allocates lazily.
     */
    private BigNumber[] coeffs;
    /**
     * Tracked apart from the array length: only normalize derives it from the coefficients, so
     * slots above it can exist and are ignored by equals and hashCode.
     */
    private int degree;

    /**
     * cycle is checked before it is incremented, so factor runs at most 101 rounds before giving
     * up.
     */
    private static final int MAX_ATTEMPTS = 100;

    /**
     * Leaves coeffs null, so methods that index the array directly (isOne, getCapacity, normalize)
     * need allocate or copyFrom first.
     */
    public Polynomial(BigNumber modulus)
    {
        this.modulus = modulus;
    }

    /**
     * Gives degree + 1 zero coefficients, but the degree field stays 0 until setDegree or
     * normalize.
     */
    public Polynomial(BigNumber modulus, int degree)
    {
        this.modulus = modulus;
        allocate(degree);
    }

    public BigNumber getCoeff(int index)
    {
        // The lazy allocation sizes the array for this index and resets the degree to 0; once an
        // array exists, an index at or above the capacity throws ArrayIndexOutOfBoundsException.
        if (coeffs == null)
        {
            // Allocate lazily when no coefficients exist yet
            allocate(index);
        }
        
        return coeffs[index];
    }

    /**
     * Returns the internal coefficient array itself, not a copy.
     *
     * @return the internal coefficients
     */
    public BigNumber[] getCoeffs(){ return coeffs; }

    /**
     * Old coefficients are wiped first, and clearSensitiveData also sets the degree to 0, which is
     * why callers follow allocate with setDegree or normalize.
     */
    public void allocate(int degree)
    {
        clearSensitiveData();
        coeffs = new BigNumber[degree + 1];
        for (int i = 0; i < coeffs.length; i++)
        {
            // Each slot gets its own BigNumber, so the new array shares no coefficient objects
            // with the one it replaces.
            coeffs[i] = new BigNumber();
        }
    }

    public BigNumber getModulus()
    {
        return modulus;
    }

    public int getDegree()
    {
        return degree;
    }

    public void setDegree(int degree)
    {
        this.degree = degree;
    }

    public int getCapacity()
    {
        return coeffs.length;
    }

    /**
     * The new array has the source's full capacity rather than degree + 1, and its elements come
     * from Cloner.cloneElements.
     */
    public void copyFrom(Polynomial copy_from)
    {
        degree = copy_from.degree;
        coeffs = new BigNumber[copy_from.coeffs.length];
        Cloner.cloneElements(copy_from.coeffs, coeffs);
    }

    /**
     * The result is monic of the given degree; each lower coefficient is drawn as 4 *
     * modulus.getSize() random bytes and then reduced mod modulus.
     */
    public void randomize(SecureRandom rand, int degree)
    {
        BigNumber temp = new BigNumber();
        allocate(degree);
        this.degree = degree;
        coeffs[degree].setValue(1);

        // Randomly generate the coefficients.
        final int MAX_SIZE = 4 * modulus.getSize();

        for (int i = 0; i < degree; i++)
        {
            byte[] buffer = new byte[MAX_SIZE];
            rand.nextBytes(buffer);
            temp.setBytes(buffer, 0, buffer.length);
            temp.mod(modulus, coeffs[i]);
        }
    }

    public boolean isOne()
    {
        // Scans the whole capacity rather than stopping at degree, so a nonzero slot above degree
        // also makes this false.
        for (int i = 1; i < coeffs.length; i++)
        {
            if (!coeffs[i].isZero())
                return false;
        }

        return coeffs[0].equalsInt(1);
    }

    public void setOne()
    {
        allocate(0);
        coeffs[0].setValue(1);
    }

    /**
     * Requires a capacity of at least two, since coeffs[1] is always read.
     */
    public boolean isX()
    {
        for (int i = 2; i < coeffs.length; i++)
        {
            if (!coeffs[i].isZero())
                return false;
        }

        return coeffs[1].equalsInt(1) && coeffs[0].equalsInt(0);
    }

    public void setX()
    {
        // allocate(1) leaves the degree at 0, so it is set to 1 before the leading coefficient is
        // written.
        allocate(1);
        setDegree(1);
        coeffs[1].setValue(1);
    }

    public boolean isZero()
    {
        for (int i = 1; i < coeffs.length; i++)
        {
            if (!coeffs[i].isZero())
                return false;
        }

        return coeffs[0].isZero();
    }

    public void setZero()
    {
        allocate(0);
    }

    /**
     * Example: degrees 3 and 1 give minRank 1 and maxRank 3; indices 0..1 are summed mod modulus
     * and 2..3 are copied from the larger operand. When the degrees are equal, bigger is op2, but
     * the copy loop then runs zero times. result must be a different object from both operands,
     * because allocate replaces its array before they are read.
     */
    public void add(Polynomial op2, Polynomial result)
    {
        BigNumber[] bigger;

        if ( degree > op2.getDegree() )
        {
            bigger = coeffs;
        }
        else
        {
            bigger = op2.getCoeffs();
        }

        int minRank = Math.min(degree, op2.getDegree());
        int maxRank = Math.max(degree, op2.getDegree());

        result.allocate(maxRank);

        for (int i = 0; i <= minRank; i++)
        {
            getCoeffs()[i].modAdd(
                op2.getCoeffs()[i], modulus, result.getCoeffs()[i]);
        }

        for (int i = minRank + 1; i <= maxRank; i++)
        {
            result.getCoeffs()[i].copyFrom(bigger[i]);
        }

        // Set last because allocate reset the degree to 0; leading terms may cancel.
        result.normalize();
    }

    public void subtract(Polynomial op2, Polynomial result)
    {
        // op2 is negated into a separate temporary, so neither operand changes.
        Polynomial temp = new Polynomial(modulus);

        op2.negateInto(temp);
        add(temp, result);
    }

    public void negateInto(Polynomial result)
    {
        // The result's capacity is one slot larger than this array, and its top slot stays zero;
        // the degree is copied, not recomputed.
        result.allocate(coeffs.length);
        result.setDegree(degree);

        for (int i = 0; i < coeffs.length; i++)
        {
            modulus.modSubtract(coeffs[i], modulus, result.getCoeff(i));
        }
    }

    /**
     * Schoolbook convolution: each product of coefficients i and j is added into slot i + j, with
     * temp2 used because that slot is both input and output. Example mod 7: (1 + 2x)(3 + x) gives
     * slot 0 = 3, slot 1 = 1 + 6 = 7 ≡ 0, slot 2 = 2, so 3 + 0x + 2x^2. result must differ from
     * both operands, since allocate wipes it first.
     */
    public void multiply(Polynomial op2, Polynomial result)
    {
        BigNumber temp1 = new BigNumber();
        BigNumber temp2 = new BigNumber();

        int rank = degree + op2.getDegree();
        result.allocate(rank);

        for (int i = 0; i <= degree; i++)
        {
            for (int j = 0; j <= op2.getDegree(); j++)
            {
                getCoeff(i).modMultiply(op2.getCoeff(j), modulus, temp1);
                temp1.modAdd(result.getCoeff(i + j), modulus, temp2);
                result.getCoeff(i+j).copyFrom(temp2);
            }
        }

        // Set after the loop because allocate reset it; no normalize is done, so the stated degree
        // is always the sum of the operand degrees.
        result.setDegree(rank);
    }

    public void multiplyMod(Polynomial op2, Polynomial mod, Polynomial result)
    {
        Polynomial temp = new Polynomial(modulus);

        multiply(op2, temp);
        temp.remainder(mod, result);
    }

    /**
     * Long division by a monic copy of the divisor: revd is the divisor times the inverse of its
     * leading coefficient, and each quotient digit is the current top remainder coefficient times
     * that same inverse. Example mod 5, (x^2 + 3x + 2) / (2x + 2): the inverse of 2 is 3, so revd
     * = x + 1; j = 2 gives q1 = 3 and r1 = 3 - 1 = 2; j = 1 gives q0 = 6 ≡ 1 and r0 = 0. Quotient
     * 3x + 1, remainder 0.
     */
    public void divideAndRemainder(
        Polynomial divisor, Polynomial q, Polynomial r)
    {
        BigNumber temp1 = new BigNumber();
        BigNumber temp2 = new BigNumber();
        BigNumber temp3 = new BigNumber();
        int order_d = divisor.getDegree();

        Polynomial revd = new Polynomial(modulus, order_d);

        if (degree >= order_d)
        {
            q.allocate(degree - order_d);
        }
        else
        {
            q.allocate(0);
        }

        r.allocate(degree);

        BigNumber[] rcfs = r.getCoeffs();
        BigNumber[] rvcfs = revd.getCoeffs();
        BigNumber[] qcfs = q.getCoeffs();

        // temp1 keeps the inverse of the divisor's leading coefficient for both the revd scaling
        // and every quotient digit below.
        divisor.getCoeff(order_d).modInverse(modulus, temp1);

        for (int i = 0; i < order_d; i++)
        {
            divisor.getCoeff(i).modMultiply(temp1, modulus, rvcfs[i]);
        }

        // The leading coefficient of the monic divisor is 1 by construction, so it is set directly
        // instead of computed.
        rvcfs[order_d].setValue(1);

        for (int i = 0; i <= degree; i++)
        {
            rcfs[i].copyFrom(coeffs[i]);
        }

        // Each step eliminates coefficient j, so after the loop only slots below order_d of the
        // remainder can be nonzero.
        for (int j = degree; j >= order_d; j--)
        {
            if (!rcfs[j].isZero())
            {
                temp1.modMultiply(rcfs[j], modulus, qcfs[j-order_d]);

                for (int i = 0; i < order_d; i++)
                {
                    rcfs[j].modMultiply( rvcfs[i], modulus, temp2 );
                    rcfs[j-order_d+i].modSubtract(temp2, modulus, temp3);
                    rcfs[j-order_d+i].copyFrom(temp3);
                }

                rcfs[j].setValue(0);
            }
            else
            {
                // A zero leading term means a zero quotient digit and nothing to subtract.
                qcfs[j-order_d].setValue(0);
            }
        }

        if (degree >= order_d)
        {
            q.setDegree(degree - order_d);
        }
        else
        {
            q.setDegree(0);
        }

        // Trims the remainder degree down to its highest nonzero coefficient.
        r.normalize();
    }

    public void reduce(Polynomial arg)
    {
        // A temporary is needed because remainder reallocates its result before reading this.
        Polynomial temp = new Polynomial(modulus);

        remainder(arg, temp);
        copyFrom(temp);
    }

    /**
     * Same elimination as divideAndRemainder but without a quotient, using the monic form of
     * argument so each step only subtracts rcfs[j] times a monic coefficient.
     */
    public void remainder(Polynomial argument, Polynomial result)
    {
        BigNumber temp = new BigNumber();
        BigNumber temp2 = new BigNumber();
        int order_r = argument.getDegree();
        Polynomial monic_r = new Polynomial(modulus);

        result.allocate(degree);

        // A dividend of lower degree is its own remainder.
        if (degree < order_r)
        {
            result.copyFrom(this);
            return;
        }

        // Sized before makeMonic because makeMonic writes through getCoeff, whose lazy allocation
        // would size a null array only for index 0 and then fail at index 1.
        monic_r.allocate(order_r);

        BigNumber[] rcfs = result.getCoeffs();
        BigNumber[] mrcfs = monic_r.getCoeffs();

        argument.makeMonic(monic_r);

        for (int i = 0; i <= degree; i++)
        {
            rcfs[i].copyFrom(getCoeff(i));
        }

        for (int j = degree; j >= order_r; j--)
        {
            if (!rcfs[j].isZero())
            {
                for (int i = 0; i < order_r; i++)
                {
                    rcfs[j].modMultiply(mrcfs[i], modulus, temp);
                    rcfs[j-order_r+i].modSubtract(temp, modulus, temp2);
                    rcfs[j-order_r+i].copyFrom(temp2);
                }

                rcfs[j].setValue(0);
            }
        }

        result.normalize();
    }

    // Writes the monic form of this polynomial into out_m
    public void makeMonic(Polynomial out_m)
    {
        BigNumber temp = new BigNumber();

        // Compute the inverse of the high degree coefficient
        getCoeff( getDegree() ).modInverse( modulus, temp );

        // Mutliply the other coefficients
        for (int m = 0; m < getDegree(); m++)
        {
            temp.modMultiply(getCoeff(m), modulus, out_m.getCoeff(m));
        }

        out_m.getCoeff( getDegree() ).setValue(1);
        out_m.setDegree( getDegree() );
    }

    /**
     * Euclid's algorithm with three rotating slots: each step stores r[im1] mod r[i] in r[ip1],
     * then (im1, i, ip1) shifts, e.g. (0, 1, 2) to (1, 2, 0) to (2, 0, 1). The loop stops once the
     * current slot is the zero polynomial; if arg is already zero it never runs and the result is
     * this made monic.
     */
    public void gcd(Polynomial arg, Polynomial result)
    {
        Polynomial[] r = new Polynomial[3];

        r[0] = new Polynomial(modulus);
        r[1] = new Polynomial(modulus);
        r[2] = new Polynomial(modulus);

        r[0].copyFrom(this);
        r[1].copyFrom(arg);

        int i, im1, ip1;
        im1 = 0;
        i = 1;
        ip1 = 2;

        while (r[i].getDegree() != 0 || !r[i].getCoeff(0).isZero())
        {
            r[im1].remainder(r[i], r[ip1]);
            ip1 = im1;
            im1 = i;
            i = (i + 1) % 3;
        }

        // Now, r[im1] is the result we want
        result.allocate(r[im1].getDegree());
        r[im1].makeMonic(result);
    }

    /**
     * Computes x times this, reduced modulo argument. The fast path subtracts c times argument
     * from the shifted polynomial, where c is this polynomial's top coefficient. Example mod 5:
     * this = 2x + 3 and argument = x^2 + x + 1 give a negated top of 3, result[1] = 3 + 3 ≡ 1,
     * result[0] = 3, so x + 3.
     */
    public void compose(Polynomial argument, Polynomial result)
    {
        Polynomial tmp = new Polynomial(modulus);
        int ad = argument.getDegree();
        int td = getDegree();

        if ((ad > 0) &&
            (td == ad - 1) &&
            (argument.isMonic()))
        {
            result.allocate(ad - 1);
            result.setDegree(ad - 1);

            BigNumber i0xi1i = new BigNumber();
            BigNumber temp = new BigNumber();

            // First, negate the top coefficient
            modulus.modSubtract(getCoeff(ad-1), modulus, i0xi1i);

            // Next we do the multiply-shift
            for (int i = ad - 1; i >= 1; i--)
            {
                i0xi1i.modMultiply(argument.getCoeff(i), modulus, temp);
                getCoeff(i - 1).modAdd(temp, modulus, result.getCoeff(i));
            }

            // The constant term has no preceeding coefficient
            i0xi1i.modMultiply(argument.getCoeff(0), modulus, result.getCoeff(0));

            result.normalize();
            return;

        }

        // When the shifted degree stays below the argument's degree, no reduction is needed.
        if (td < (ad - 1))
        {
            shift(1, result);
        }
        else
        {
            shift(1, tmp);
            tmp.remainder(argument, result);
        }
    }

    /**
     * Multiplies by x^power. The top slot is written first, so if out_r has no array yet, getCoeff
     * allocates it large enough for every later index. An existing array that is too small throws
     * instead.
     */
    private void shift(int power, Polynomial out_r)
    {
        int d = getDegree();

        for (int i = d; i >= 0; i--)
        {
            out_r.getCoeff(i + power).copyFrom(getCoeff(i));
        }

        for (int i = 0; i < power; i++)
        {
            out_r.getCoeff(i).setValue(0);
        }

        // Set last because a lazy allocation in getCoeff resets the degree to 0.
        out_r.setDegree(d + power);
    }

    /**
     * Example: coefficients [5, 0, 0, 0] give degree 0; all zeros drive degree to -1, which is
     * clamped to 0.
     */
    public void normalize()
    {
        degree = coeffs.length - 1;
        for (int i = degree; i >= 0; i--)
        {
            if (!coeffs[i].isZero())
                break;
            else
                degree-=1;
        }

        if (degree < 0)
            degree = 0;
    }

    // Multiplies by val and puts the result in result
    public void scale(BigNumber val, Polynomial result)
    {
        // The result has one more slot than this capacity; only slots up to degree are scaled, and
        // the rest stay zero.
        result.allocate( getCapacity() );
        result.setDegree(degree);

        for (int i = 0; i <= degree; i++)
        {
            getCoeffs()[i].modMultiply(val, modulus, result.getCoeff(i));
        }
    }

    public boolean isMonic()
    {
        // Only the coefficient at the stated degree is checked, so this needs degree to point at
        // the real leading term.
        return coeffs[degree].equalsInt(1);
    }

    /**
     * Shrinks a copy of this until its degree is at most q_degree. Each round raises a random
     * monic polynomial of degree 2*q_degree - 1 to the power exp modulo the current polynomial,
     * subtracts 1 and takes a gcd. A proper divisor replaces the current polynomial with the
     * smaller of itself and its cofactor. Example: modulus 7 and q_degree 1 give exp = (7 - 1) / 2
     * = 3.
     */
    public void factor(
        SecureRandom rand, int q_degree, Polynomial result)
    {
        BigNumber exp = new BigNumber();
        Polynomial our_r = new Polynomial(modulus);
        Polynomial r_tmp = new Polynomial(modulus);
        Polynomial gcd_res = new Polynomial(modulus);
        Polynomial t0  = new Polynomial(modulus);
        Polynomial t1 = new Polynomial(modulus);
        Polynomial t2 = new Polynomial(modulus);

        our_r.copyFrom(this);
        // exp = (p^q_degree - 1) / 2
        modulus.pow(q_degree, exp);
        exp.subtract(1);
        exp.shiftRight(1);

        // Now: pick a random polynomial, do an exponent, and take the gcd
        // If the polynomial is reduced, do an exact division and continue
        int cycle = 0;
        while (our_r.getDegree() > q_degree)
        {
            // Abort if we've done more than MAX_ATTEMPTS loops.
            if (cycle > MAX_ATTEMPTS)
            {
                throw new CryptoException("Could not factor polynomial.");
            }

            cycle++;

            r_tmp.randomize(rand, ( 2 * q_degree) - 1);
            r_tmp.powMod(exp, our_r, t0);

            // A constant power gives a trivial gcd, so we ignore it
            if (t0.getDegree() == 0)
                continue;

            // A zero constant is replaced by the modulus so that subtracting 1 gives modulus - 1
            // instead of a negative value.
            if (t0.getCoeff(0).isZero())
            {
                t0.getCoeff(0).copyFrom(modulus);
            }

            t0.getCoeff(0).subtract(1);

            try
            {
                t0.gcd(our_r, gcd_res);
            }
            catch (CryptoException e)
            {
                // The gcd failed; try another random polynomial
                continue;
            }
            // A degree-0 gcd is a unit, so no split occurred.
            if (gcd_res.getDegree() == 0)
            {
                continue;
            }

            // Keep the smaller of the factor found and its cofactor
            if (2 * gcd_res.getDegree() > our_r.getDegree())
            {
                // Divide and see what we get
                our_r.divideAndRemainder(gcd_res, t1, t2);
                our_r.copyFrom(t1);
            }
            else
            {
                our_r.copyFrom(gcd_res);
            }
        }

        result.copyFrom(our_r);
    }

    /**
     * Repeatedly splits a copy of this until one linear factor x + c0 remains, then returns -c0
     * mod modulus. Each round computes (x + a)^exp modulo t for a random a, subtracts 1 and takes
     * a gcd with t. A proper divisor replaces t with the smaller of it and its cofactor.
     */
    public BigNumber randomRoot(SecureRandom rand)
    {
        Polynomial q = new Polynomial(modulus);
        Polynomial r = new Polynomial(modulus);
        Polynomial term = new Polynomial(modulus);
        Polynomial t = new Polynomial(modulus);

        t.copyFrom(this);
        BigNumber tmp1 = new BigNumber();
        BigNumber res = new BigNumber();
        BigNumber test = new BigNumber();

        // The exponent is (p - 1) / 2: copy p, then shift right by one
        BigNumber exp = (BigNumber)modulus.clone();
        // For an odd modulus the dropped low bit gives (p - 1) / 2 exactly, e.g. 11 >> 1 = 5.
        exp.shiftRight(1);

        while (t.getDegree() > 1)
        {
            // Pick a random value below the modulus
            test.setRandom(rand, modulus);

            int d = t.getDegree();
            Polynomial tcomp = new Polynomial(modulus);
            Polynomial tcomp_tmp = new Polynomial(modulus);

            tcomp.allocate(d - 1);
            tcomp_tmp.allocate(d - 1);

            BigNumber temp = new BigNumber();
            test.mod(modulus, temp);

            // Now, use square and multiply
            int blen = exp.getBitLength();
            // term starts as the constant 1 (degree field 1 with a zero x coefficient), so the
            // first bit processed turns it into x + a.
            term.allocate(d - 1);
            term.setDegree(1);
            term.getCoeff(0).setValue(1);

            for (int j = blen - 1; j >= 0; j--)
            {
                // Squares term into q and reduces modulo t back into term.
                term.multiply(term, q);
                q.remainder(t, term);

                if (exp.testBit(j))
                {
                    // compose gives x * term mod t, scale gives a * term, and their sum is term *
                    // (x + a) mod t.
                    term.compose(t, tcomp);
                    term.scale(temp, tcomp_tmp);
                    tcomp.add(tcomp_tmp, term);
                }
            }

            term.getCoeff(0).modSubtract(BigNumber.ONE, modulus, tmp1);
            term.getCoeff(0).copyFrom(tmp1);

            term.gcd(t, q);
            term.copyFrom(q);

            // Only a nontrivial proper divisor changes t; otherwise another random a is tried.
            if ((term.getDegree() > 0) &&
                (term.getDegree() < t.getDegree()))
            {
                if (term.getDegree() > (t.getDegree() / 2))
                {
                    t.divideAndRemainder(term, q, r);
                    t.copyFrom(q);
                }
                else
                {
                    t.copyFrom(term);
                }
            }
        }

        // t is x + c0 here, whose root is -c0 mod modulus.
        modulus.modSubtract(t.getCoeff(0), modulus, res);
        return res;
    }

    // Computes this^exp mod r into result via "square and multiply"
    public void powMod(BigNumber exp, Polynomial r, Polynomial result)
    {
        Polynomial tempres = new Polynomial(modulus);

        // This mod r accounts for the top bit of exp, so the loop starts one bit lower. Example:
        // exp 5 (binary 101) gives b, then b^2, then b^4 times b = b^5. With a bit length of 0 or
        // 1 the loop does not run and result stays this mod r.
        remainder(r, result);
        int length = exp.getBitLength();

        for (int j = length - 2; j >= 0 ; j--)
        {
            result.multiply(result, tempres);
            tempres.remainder(r, result);

            if (exp.testBit(j))
            {
                multiply(result, tempres);
                tempres.remainder(r, result);
            }
        }
    }

    /**
     * Compares only the degree and the coefficients up to it; capacity and slots above degree do
     * not matter.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Polynomial))
            return false;

        Polynomial op2 = (Polynomial) obj;

        if (degree != op2.degree)
            return false;

        for (int i = 0; i <= degree; i++)
        {
            if (!getCoeff(i).equals(op2.getCoeff(i)))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int h = 0;

        // XORs the same coefficient range that equals compares, so equal polynomials get equal
        // hashes.
        for (int i = 0; i <= degree; i++)
            h ^= coeffs[i].hashCode();

        return h;
    }

    @Override
    public Object clone()
    {
        // Return a clone of this object.
        Polynomial result;

        // Ask runtime library to create a copy; the coefficient
        // array is copied separately below.
        try
        {
            result = (Polynomial) super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new CryptoException(
                "Object.clone() unexpectedly threw CloneNotSupportedException.", e );
        }

        // The clone gets its own array, so clearing one polynomial does not touch the other's
        // coefficients.
        result.coeffs = new BigNumber[coeffs.length];
        Cloner.cloneElements(coeffs, result.coeffs);
        return result;
    }

    @Override
    public void clearSensitiveData()
    {
        // The array reference is kept, and the degree resets to 0.
        SensitiveDataClearer.clearAll(coeffs);
        degree = 0;
    }
}
