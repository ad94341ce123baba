package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

/**
 * This class extends the ECParameterSpec class by adding a digest along with 
 * the seed and curve properties (from EllipticCurve).  This is needed in cases 
 * where the only data about the curve provided is the seed and the digest algorithm 
 * used to derive the curve parameters from the seed.
 */
public class ECExtendedParameterSpec extends ECParameterSpec {
    
    private final String curveDigest;
    private final ECPointVerifiable generatorVerifiable;

    /**
     * Constructor.
     * 
     * @param curve
     *            the {@link java.security.spec.EllipticCurve} containing {@code Field} and curve
     *            parameters.  
     * @param generatorVerifiable
     *            the {@link ECPointVerifiable} containing {@code ECPoint} and 
     *            optional generator seed used to generate the generator.
     * @param order
     *            the {@code Order}
     * @param cofactor
     *            the {@code Cofactor}
     * @param curveDigest
     *            digest algorithm used to derive the curve parameters from the seed.           
     */
    public ECExtendedParameterSpec(EllipticCurve curve, ECPointVerifiable generatorVerifiable,  
            BigInteger order, int cofactor, String curveDigest) {
        // This call must come first, so generatorVerifiable is used before any check here. A null
        // value throws NullPointerException.
        super(curve, generatorVerifiable.getPoint(), order, cofactor);
        
        // A seed without a digest cannot be used to rederive the curve, so that pair is rejected.
        // A digest with no seed is allowed.
        if (curve.getSeed() != null && curveDigest == null) {
            throw new IllegalArgumentException("Curve digest must be specified since curve has a seed.");
        }
        this.generatorVerifiable = generatorVerifiable;
        this.curveDigest = curveDigest;
    }

    /**
     * Get the digest used for deriving the curve parameters given the seed.
     * @return name of digest
     */
    public String getCurveDigest() {
        return curveDigest;
    }
    
    /**
     * Get the {@link ECPointVerifiable}.
     * @return ECPointVerifiable 
     *          Returns ECPointVerifiable
     */
    public ECPointVerifiable getGeneratorVerifiable() {
        return generatorVerifiable;
    }

}
