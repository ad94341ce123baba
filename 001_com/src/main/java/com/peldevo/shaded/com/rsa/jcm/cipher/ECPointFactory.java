/*
 * Chooses a FieldElement implementation from the curve's field length, which is read once at
 * construction. Lengths 192, 224, 256, 384 and 521 map to their own classes, and every other
 * length maps to CachedFieldElement. newPoint and fromEncoding switch on the length directly.
 * fromBytes, newGenerator and fromElement first turn their input into a BigNum2 and then go
 * through fromEncoding.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A factory for creating elliptic curve points.
 */
public class ECPointFactory implements PointFactory
{

    /** ATTRIBUTES **/

    private CurveParams curve;
    private int fieldBitLength;

    /** CONSTRUCTORS **/

    ECPointFactory(CurveParams curve)
    {
        this.curve = curve;
        // Read once here; both switches use this cached value rather than asking the curve on each
        // call.
        fieldBitLength = this.curve.getFieldLength();
    }

    /** POINT FACTORY METHODS **/

    @Override
    public FieldElement newPoint()
    {
        // Uses the same length-to-class mapping as fromEncoding, so when a length is added, both
        // switches must be changed together.
        switch (fieldBitLength)
        {
            case 192:
                return new P192Reducer(curve);
            case 224:
                return new P224Reducer(curve);
            case 256:
                return new FastReducer(curve);
            case 384:
                return new ModularReducer(curve);
            case 521:
                return new P521Reducer(curve);
            default:
                return new CachedFieldElement(curve);
        }
    }

    @Override
    public FieldElement fromEncoding(BigNum2 x)
    {
        switch (fieldBitLength)
        {
            case 192:
                return new P192Reducer(curve, x);
            case 224:
                return new P224Reducer(curve, x);
            case 256:
                return new FastReducer(curve, x);
            case 384:
                return new ModularReducer(curve, x);
            case 521:
                return new P521Reducer(curve, x);
            default:
                return new CachedFieldElement(curve, x);
        }
    }

    @Override
    public FieldElement fromBytes(byte[] input, int offset, int length)
    {
        return fromEncoding(new BigNum2(input, offset, length));
    }

    @Override
    public FieldElement newGenerator()
    {
        // Passes a clone rather than the shared GENERATOR constant itself, so the element built
        // here does not hold that constant object.
        return fromEncoding((BigNum2) BigNum2.GENERATOR.clone());
    }

    /**
     * Constructs a <tt>CachedFieldElement</tt> from the given value with its flag set.
     *
     * @param x
     *            the value to build the element from
     * @return the element that was constructed
     */
    public FieldElement newCompressed(BigNum2 x)
    {
        // Always builds a CachedFieldElement, whatever the field length, unlike fromEncoding.
        return new CachedFieldElement(curve, x, true);
    }

    @Override
    public FieldElement fromElement(BitVector bv) {
        return fromEncoding(new BigNum2(bv));
    }

}
