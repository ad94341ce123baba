package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

abstract class AbstractDomainValidator implements CurveParameters2 {
    /**
     * Returns {@code true} if the curve parameters have been properly verified, {@code false} otherwise.
     */
    public boolean verify(CurveParams2 params, CurveParamsFactory factory, SecureRandom random) {
        // Domain checks run first, and a failure there is never overridden by the seed checks.
        if (!validateDomain(params, random))
            return false;

        // Without a seed there is nothing to regenerate, so the domain checks alone decide.
        if (!params.hasSeed())
            return true;


        // Trinomial and pentanomial binary curves are accepted without regenerating from the seed
        if (params.getField().getType() == 1) {
            // Assumes type 1 fields are EllipticCurve2; any other class would fail the cast.
            EllipticCurve2.CurveType curveType = ((EllipticCurve2) params.getField()).getCurveType();
            if (curveType == EllipticCurve2.CurveType.TRINOMIAL || curveType == EllipticCurve2.CurveType.PENTANOMIAL) {
                return true;
            }
        }

        BlockDigest digest = CipherFactory.createDigest(params.getDigest(), null);
        // Curve A and the generator are regenerated from the seed, and the stored values must
        // match them.
        CurveParams2 verificationParams = factory.createParams(params.getSeed(), digest, params.getField(), params.getCurveA());

        if (!verificationParams.getCurveA().equals(params.getCurveA()))
            return false;
        // For field type 0 a mismatch is accepted if the negated regenerated generator matches,
        // since the seed fixes b only up to sign; all other types fail.
        if (!verificationParams.getGenerator().equals(params.getGenerator())) {
            // For field type 0, compare the negated regenerated generator
            if (params.getField().getType() == 0)
                return verificationParams.getGenerator().negate().equals(params.getGenerator());
            return false;
        }

        return true;
    }


    /**
     * Checks the field, the curve coefficient and the generator, and rejects degenerate parameters.
     */
    public boolean validateDomain(CurveParams2 params, SecureRandom random){
        if (!validateCurve(params.getField(), random))
            return false;
        if (!params.getCurveA().isValid())
            return false;
        if (!params.getGenerator().isValid())
            return false;
        if (isDegenerate(params))
            return false;

        return true;
    }

    abstract boolean validateCurve(BinaryField field, SecureRandom random);
    public abstract boolean isDegenerate(CurveParams2 params);
}
