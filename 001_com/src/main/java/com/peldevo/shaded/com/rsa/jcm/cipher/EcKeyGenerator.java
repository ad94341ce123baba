/*
 * Builds elliptic curve domain parameters by trial and error. Each attempt makes a field through
 * the subclass's createCurve. It then either derives the curve from a seed and trial-divides the
 * reduced candidate order, or asks the factory for a random curve. A generator point is found
 * next, and the assembled Curve must pass the ParamChecker. BigNumber scratch values are shared
 * between these steps through their arguments rather than return values, so the order of calls
 * matters.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

abstract class EcKeyGenerator
    implements KeyMaterialFactory
{
    /**
     * iter is incremented before this check, so the exception fires when iter reaches 100; at most
     * 99 candidates are tried.
     */
    private static final int MAX_ATTEMPTS = 100;

    private final KeyStep reducer;

    private final ParamChecker validator;

    final ParamsFactoryBase curveSigner;

    final AlgConfig encoder;


    EcKeyGenerator(CurveParamsFactory curveSigner,
                   AlgConfig encoder,
                   KeyStep reducer,
                   ParamChecker validator)
    {
        this.curveSigner = curveSigner;
        this.encoder = encoder;
        this.reducer = reducer;
        this.validator = validator;
    }

    /**
     * Generates elliptic curve parameters, retrying with new candidates until
     * one passes validation or the attempt limit is reached.
     *
     * @param size     The field size of the curve to generate
     * @param signMode If true, the curve parameters are derived from a seed
     * @param verify   If true, the seed and digest algorithm are kept with the result
     * @param fflMethod
     * @param length   Upper bound for small factors; values below 255 are raised to 255
     * @param mdAlg
     * @param rnd      The random source
     * @param seed
     * @return The generated curve
     */
    @Override
    public Curve createEngine(int size,
                              boolean signMode,
                              boolean verify,
                              int fflMethod,
                              int length,
                              MessageDigest mdAlg,
                              SecureRandom rnd,
                              byte[] seed)
    {
        // A digest is needed whenever a seed is used or kept. When none is given, the digest
        // chosen for the field size is used.
        if (((verify || signMode)) && mdAlg == null)
        {
            mdAlg = defaultDigest(size);
        }

        byte[] nonce;

        int iter = 0;

        boolean valid = false;

        BigNumber uniScalars = new BigNumber();
        // Lower bound for the order left after small factors are removed. For size 163 it is
        // 2^325; for size 64 it is 2^160.
        uniScalars.setBit(Math.max(2 * size - 1, 160));   // Max of 2n-1 or 160
        // Trial division always covers at least the divisors 2 through 255.
        if (length < 255)
        {
            length = 255;
        }

        Curve result = null;
        do
        {
            ++iter;
            if (iter >= MAX_ATTEMPTS)
            {
                throw new CryptoException("Could not generate an Elliptic Curve.");
            }

            // A caller-supplied seed is reused on every attempt. Without one, a fresh random nonce
            // the size of the digest's block is drawn each time.
            nonce = seed;

            if ((verify || signMode) && seed == null)
            {
                nonce = randomBytes(mdAlg, rnd);
            }

            DomainParams2 fClass = createCurve(size, rnd, iter);

            BigNumber p = new BigNumber();
            BigNumber q = new BigNumber();
            BigNumber cTemp = new BigNumber();
            BigNumber maxAvailGenPt = new BigNumber(length);

            CurveParams2 domain;

            if (signMode)
            {
                // Create the curve
                domain = curveSigner.generateFromSeed(fClass, mdAlg, nonce);
                if (domain == null)
                {
                    // A continue inside do-while jumps to the while test. valid is still false at
                    // that point, so the loop retries rather than exiting.
                    continue;
                }

                // p, as left here, is the candidate order tested next.
                reducer.apply(domain, uniScalars, maxAvailGenPt, cTemp, p);

                // Arguments are bound to differently named parameters. On return, q holds the
                // order with small factors divided out, and cTemp holds the product of those
                // factors.
                if (!this.passesTrialDivision(p, uniScalars, length, cTemp, q, rnd))
                {
                    continue;
                }
            }
            else
            {
                domain = curveSigner.generateRandom(fClass, fflMethod, uniScalars, maxAvailGenPt, rnd, cTemp, q);

                if (domain == null)
                {
                    continue;
                }
            }

            // With verify, the generator is derived from the same nonce and digest, so both can be
            // stored in the result.
            GroupElement el = verify ?
                encoder.findGeneratorFromSeed(domain, cTemp, q, mdAlg, nonce) :
                encoder.findGenerator(domain, cTemp, q);

            if (el != null)
            {
                // The cofactor is kept as an int via cTemp.intValue(). The seed and digest name
                // are stored only when verify is set.
                result = new Curve(domain, el.getPoint().getX(), el.getPoint().getY(), q, cTemp.intValue(), verify ? nonce : null, verify ? mdAlg.getAlg() : null);
                valid = validate(size, result, rnd);
            }
        } while (!valid);

        return result;
    }

    private MessageDigest defaultDigest(int size)
    {
        return SecurityLevels.digestForLevel(size);
    }

    private boolean passesTrialDivision(BigNumber q,
                                        BigNumber max,
                                        final int length,
                                        BigNumber p,
                                        BigNumber diff,
                                        SecureRandom rnd)
    {
        // diff starts as the candidate and p as 1; p accumulates every factor divided out.
        diff.copyFrom(q);
        p.setValue(1);
        final BigNumber tmp = new BigNumber();
        final BigNumber tmp2 = new BigNumber();
        final BigNumber modBase = new BigNumber();

        // Make sure the candidate is not divisible by a number between 2 and
        // length.
        for (int i = 2; i <= length; ++i)
        {
            // The inner while divides i out repeatedly. For candidate 12·r, i=2 divides twice and
            // i=3 once, leaving p = 12 and diff = r.
            modBase.setValue(i);
            diff.divideWithRemainder(modBase, tmp, tmp2);

            while (tmp2.isZero())
            {
                diff.copyFrom(tmp);
                p.multiplyInto(modBase, tmp2);
                p.copyFrom(tmp2);
                // Rejects as soon as the remaining part drops below max, even before the other
                // divisors are tried.
                if (diff.compareWith(max) < 0)
                {
                    return false;
                }
                diff.divideWithRemainder(modBase, tmp, tmp2);
            }
        }

        // Ensure that the candidate is prime.
        final int numIter = 4;
        // Four probabilistic rounds on the remaining part, with tmp, tmp2 and modBase reused as
        // scratch values.
        if (PrimeUtil.isProbablePrime(numIter, diff, rnd,
            tmp, tmp2, modBase))
        {
            return true;
        }

        return false;
    }

    private boolean validate(final int size,
                             final Curve result,
                             final SecureRandom rnd)
    {
        return this.validator.accept(size, result, rnd);
    }

    abstract DomainParams2 createCurve(final int size,
                                       final SecureRandom rnd,
                                       final int iter);

    byte[] randomBytes(final MessageDigest mdAlg,
                                         final SecureRandom rnd)
    {
        // mdAlg must be a BlockDigest, otherwise the cast throws. The nonce length equals the
        // digest's block size.
        final byte[]
            nonce = new byte[((BlockDigest) mdAlg).getBlockSize()];
        rnd.nextBytes(nonce);
        return nonce;
    }
}
