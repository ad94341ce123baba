/*
 * Provides curve operations over a prime field for y^2 = x^3 + ax + b, with the prime read from
 * CurveParams. These cover recovering y from x and a parity bit, checking a curve's base point
 * against the equation, and building a base point. generateBasePoint repeatedly draws a random x
 * whose right-hand side has a square root mod p and wraps that point in a candidate Curve. It
 * keeps the first candidate where P times h is not at infinity and that product times n is, and
 * throws CryptoException after 10000 failed candidates.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Support for curves over prime fields of the form y^2 = x^3 + ax + b.
 */
class RandomPrng extends CurveSupport
{

    RandomPrng(SecureRandom rand)
    {
        super( rand );
    }

    @Override
    BigNumber getFieldPrime(FieldDomain domain)
    {
       return ( (CurveParams) domain).getPrime();
    }

    /**
     * Recovers the y coordinate for x, choosing the root whose lowest bit
     * equals lsb.
     */
    @Override
    public FieldElement recoverY(CurveEquation domain, FieldElement x, int lsb)
    {
        BigNumber p = ((CurveParams) domain.getField()).getPrime();

        // fX2 holds x cubed, not x squared.
        FieldElement fX2 = x.square().multiply(x);
        FieldElement a1 = domain.getA().multiply(x);
        FieldElement b = domain.getB();

        FieldElement fXY2 = fX2.add(a1).add(b);

        BigNumber sqrt = new BigNumber();

        fXY2.toBigNum().modSqrt(p, sqrt);

        FieldElement y = domain.getField().getElementFactory().createElement(sqrt);

        // Of the two roots y and p - y, this picks the one whose lowest bit equals lsb; for odd p
        // they differ in parity, e.g. p = 7, root 3 and lsb 0 give 4.
        return (sqrt.getBit(0) == lsb) ? y : y.negate();
    }

    @Override
    public GroupElement generateBasePoint(CurveEquation domain, BigNumber h, BigNumber n)
    {
        BigNumber p = ((CurveParams) domain.getField()).getPrime();

        return findBasePoint(h, n, domain.getA().toBigNum(), domain.getB().toBigNum(), p, domain.getField());
    }

    @Override
    boolean isOnCurve(Curve c)
    {
        FieldElement y = c.getBasePoint().getY();
        FieldElement x = c.getBasePoint().getX();


        FieldElement a = c.getEquation().getA();
        FieldElement b = c.getEquation().getB();

        FieldElement fX2 = x.square().multiply(x);


        FieldElement fXY2 = fX2.add(a.multiply(x)).add(b);

        return y.square().equals(fXY2);
    }

    /**
     * Generates a base point P on a random curve with coefficients a and b
     * such that h*P is not the point at infinity and n*(h*P) is.
     */
    private GroupElement findBasePoint(BigNumber h, BigNumber n, BigNumber a,
        BigNumber b, BigNumber p, FieldDomain domain)
    {
        int count = 0;
        do
        {
            count++;

            Curve candidate = generateCandidate(a, b, p, domain, h, n);

            // candidate must have a base point of order equal to n
            //
            PointMultiplier op = CurveFactory.createAltOps(candidate);
            EcPoint basePt = op.multiply(candidate.getBasePoint(), new BigNum2(h));

            // Requires h*P to be finite and of order dividing n; the point returned is h*P, not
            // the candidate's own base point.
            if (!basePt.isInfinite() && op.multiply(basePt, new BigNum2(n)).isInfinite())
            {
                return new GroupElement(basePt);
            }
        }
        while (count < 10000);

        throw new CryptoException( "Could not generate a base point." );
    }

    private Curve generateCandidate(BigNumber a, BigNumber b,
        BigNumber p, FieldDomain domain, BigNumber h, BigNumber n)
    {
        BigNumber x = new BigNumber();
        BigNumber num = new BigNumber();
        BigNumber y = new BigNumber();
        int lsb;
        do
        {

            // The buffer has four bytes per word of p, e.g. 32 bytes for an 8-word prime, before
            // the value is reduced mod p.
            byte[] temp = new byte [p.getWordCount() * Integer.SIZE / Byte.SIZE];

            // the first draw only picks the parity of y
            this.random.nextBytes( temp );
            num.setBytes( temp, 0, temp.length );
            num.mod( p, x );

            lsb = x.intValue() & 1;

            // The second draw replaces x, so the parity kept from the first draw is independent of
            // the final x.
            this.random.nextBytes( temp );

            // regenerate the x coordinate
            num.setBytes( temp, 0, temp.length );
            num.mod( p, x );

            SensitiveDataClearer.clearBytes( temp );

        }
        while (!testCandidate( x, lsb, a, b, p, y ));

        return new Curve(domain, domain.getElementFactory().createElement(a),
            domain.getElementFactory().createElement(b), null, null,
            domain.getElementFactory().createElement( (BigNumber) x.clone() ),
            domain.getElementFactory().createElement( (BigNumber) y.clone() ), n, h.intValue());
    }

    /**
     * Writes the root of the chosen parity into its last parameter, which generateCandidate passes
     * as y. Any CryptoException from the modular steps returns false, so the caller draws a new x.
     */
    private boolean testCandidate(BigNumber x, int lsb, BigNumber a,
        BigNumber b, BigNumber p, BigNumber h)
    {
        BigNumber x2 = new BigNumber();
        BigNumber x3 = new BigNumber();

        BigNumber dest = new BigNumber();
        try
        {
            // y^2 = x^3 + ax + b
            //
            x.modMultiply( x, p, x2 );
            x.modMultiply( x2, p, x3 );

            a.modMultiply( x, p, dest );
            // x2 is reused here to hold x^3 + ax before b is added into dest.
            dest.modAdd( x3, p, x2 );

            x2.modAdd( b, p, dest );

            // resolve the y coordinate
            //
            dest.modSqrt( p, x2 );

            if ( ( x2.intValue() & 1 ) == lsb )
            {
                h.copyFrom( x2 );
            }
            else
            {
                // Stores p - root, the other square root, e.g. p = 7 and root 3 give 4.
                p.modSubtract( x2, p, h );
            }
        }
        catch ( CryptoException e )
        {
            return false;
        }

        return true;
    }


}
