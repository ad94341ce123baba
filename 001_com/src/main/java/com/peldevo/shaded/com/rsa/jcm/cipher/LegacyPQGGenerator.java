/*
 * Builds p, q and g, where q is a probable prime, p is a probable prime of the form 2kq + 1 with
 * counter bits, and g is a random value raised to (p-1)/q mod p. initGen must run first to set
 * counter from primeLen, retries from subprimeLen, and the random source. generatePrime draws q,
 * lets searchPrime walk p upward in steps of 2q, and starts over with a new q whenever p or g
 * fails; verification is not offered.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Class that generates p,q and g.
 */
public class LegacyPQGGenerator
    extends PrimeParamGenerator
{

    public LegacyPQGGenerator(CryptoContext2 module)
    {
        super(module);
    }

    /**
     * Generate p,q, and g parameters
     *
     * @param   p output parameter p
     * @param   q output parameter q
     * @param   g output parameter g
     */
    private void generatePrime(BigNum2 p, BigNum2 q, BigNum2 g)
    {
        boolean isComplete = false;

        BigNum2 n = new BigNum2();
        BigNum2 b = new BigNum2();
        BigNum2 e = new BigNum2();
        
        try
        {

            while (!isComplete)
            {
                if (!q.generateProbablePrime(retries, random))
                {
                    continue;
                }

                if (!searchPrime(q, p))
                {
                    continue;
                }

                if (p.getBitLength() != counter)
                {
                    continue;
                }

                // Found p and q.
                // Now find a generator g = h^((p-1)/q) mod p
                // from a random h.
                byte[] h = new byte[(counter + 7) / 8];
                random.nextBytes(h);

                g.setBytes(h, 0, h.length);

                for (int i = 0; i < h.length; i++)
                {
                    h[i] = 0;
                }

                g.mod(p, n);
                // Because p = 2kq + 1, integer division by q gives the quotient b = 2k = (p-1)/q,
                // with remainder 1 in e; for example, 23 / 11 gives 2 remainder 1.
                p.divide(q, b, e);
                n.modPow(b, p, g);

                // e receives g·g mod p, and for a prime p, g² equals g only when g is 0 or 1, so
                // only those cases are retried. Example: p = 23, q = 11, h = 4 gives g = 16, and
                // 16² mod 23 = 3, so g is kept.
                b.assign(g);
                g.modMultiply(b, p, e);

                if (!g.equals(e))
                {
                    isComplete = true;
                }
            }
        }
        catch (CryptoException ex)
        {
            throw new CryptoException("Could not generate a prime with the given parameters.");
        }
        finally
        {
            // Temporaries are cleared on every exit; p, q and g are outputs and are left intact.
            SensitiveDataClearer.clear(n);
            SensitiveDataClearer.clear(b);
            SensitiveDataClearer.clear(e);        
        }
    }

    private boolean searchPrime(BigNum2 q, BigNum2 p)
    {
        boolean success = false;

        BigNum2 tmp2n = new BigNum2();
        BigNum2 k = new BigNum2();
        BigNum2 rem = new BigNum2();
        BigNum2 b = new BigNum2();

        try
        {
            // tmp2n = 2q
            q.addInto(q, tmp2n);

            // pick initial p from random
            byte[] ib = new byte[(counter + 7) / 8];
            random.nextBytes(ib);

            // rshift is how far the top byte must shift so that the bytes hold exactly counter
            // bits; it is 0 when counter is a multiple of 8.
            int rshift = (counter % 8);

            if (rshift != 0)
            {
                rshift = 8 - rshift;
            }

            // Setting the top two bits before the shift gives a counter-bit start value. Example:
            // counter = 1023 uses 128 bytes with rshift = 1, so byte 0 becomes 011xxxxx; counter =
            // 1025 leaves one bit in byte 0, so the second bit goes into byte 1.
            ib[0] |= 0xC0;
            ib[0] = (byte) ((ib[0] & 0xFF) >>> rshift);
            if (rshift == 7)
            {
                ib[1] |= 0x80;
            }

            p.setBytes(ib, 0, ib.length);

            /* now generate random prime p where:
             *           p == (k*2q) + 1
             *           p is of counter bits in length
             */
            random.nextBytes(ib);

            // k gets p / q and b gets p mod q, so subtracting b leaves p a multiple of q.
            p.divide(q, k, b);
            p.subtract(b);

            /* now p is a multiple of q;
             * make it a multiple of 2q, so that p will be odd by adding 1
             */
            int t = p.getBit(0);

            // An odd multiple becomes even by adding one more q, so after the +1 below p is 1 mod
            // 2q; for example, q = 11 and p = 33 give 44 and then 45.
            if (t == 1)
            {
                p.add(q);
            }

            p.addInt(1);

            int len = p.getBitLength();

            int[] ctx = new int[2];

            // Each pass adds 2q, which keeps p equal to 1 mod 2q, and the search returns false
            // once p outgrows counter bits.
            for (; len == counter; len = p.getBitLength())
            {
                boolean nopass = false;

                // ctx is the cursor for PrimeTester2.nextSmallPrime and is reset for each
                // candidate; the scan ends when nopass is set or ctx[1] reaches 53.
                ctx[0] = ctx[1] = 0;
                PrimeTester2.nextSmallPrime(ctx);
                do
                {
                    k.setValue(ctx[0]);
                    p.mod(k, b);
                    t = b.getBitLength();
                    if (t == 1)
                    {
                        t = b.getBit(0);
                        if (t == 0)
                        {
                            nopass = true;
                        }
                    }

                    PrimeTester2.nextSmallPrime(ctx);
                }
                while (!nopass && ctx[1] < 53);

                if (!nopass && PrimeTester2.passesPreTest(p, k, b))
                {
                    if (isProbablePrime(p, k, b, rem, random))
                    {
                        success = true;
                        break;
                    }
                }

                p.add(tmp2n);
            }
        }
        catch (CryptoException e)
        {
            throw new CryptoException("Could not generate a prime with the given parameters.");
        }
        finally
        {
            SensitiveDataClearer.clear(tmp2n);
            SensitiveDataClearer.clear(k);
            SensitiveDataClearer.clear(rem);
            SensitiveDataClearer.clear(b);
        }

        return success;
    }

    /**
     * Accepts only AlgInputParams; primeLen is required, subprimeLen defaults to 160, and primeLen
     * must exceed subprimeLen, so 160 is refused under the default.
     */
    @Override
	public void initGen(AlgorithmParams genParamSpec, SecureRandom srand)
    {
        if ((genParamSpec instanceof AlgInputParams) == false)
        {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }

        AlgInputParams spec = (AlgInputParams) genParamSpec;

        // Get the length of p we are to generate
        counter = AlgParamUtil.requireInt(spec, "primeLen");
        retries = AlgParamUtil.getInt(spec, "subprimeLen", 160);

        if (counter <= retries)
        {
            throw new InvalidAlgorithmParameterException("Cannot generate p, q, g with a p smaller than q");
        }

        this.random = srand;
    }

    /**
     * This generator never accepts a candidate through this hook; its search runs in searchPrime.
     */
    @Override
    protected boolean checkCandidate(byte[] seed, String method, SecureRandom randObj, BigNumber bnN, BigNumber bnL, int[] genctx, boolean idx)
    {
        return false;
    }

    protected boolean isProbablePrime(BigNum2 bigTestPrime, BigNum2 bigTmp1, BigNum2 bigTmp2, BigNum2 remtmp, SecureRandom randObj)
    {
        return PrimeTester2.isProbablePrime(bigTestPrime, bigTmp1, bigTmp2, remtmp, randObj, 50);
    }

    @Override
	public AlgorithmParams generate()
    {
        BigNum2 p = new BigNum2();
        BigNum2 q = new BigNum2();
        BigNum2 g = new BigNum2();

        generatePrime(p, q, g);

        return new PqgParameters(module, p, q, g);
    }

    @Override
	public void initVerify(AlgorithmParams genParamSpec, SecureRandom srand)
    {
        throw new InvalidAlgorithmParameterException("Verification not supported for LegacyPQGGenerator");
    }

    @Override
	public boolean verify()
    {
        return false;
    }
}
