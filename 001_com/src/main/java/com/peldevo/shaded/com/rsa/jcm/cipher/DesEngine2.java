/*
 * Builds a Curve for a requested security strength. It looks up CurveParameters, makes a field
 * from their degree and packed reduction terms, and gets base parameters from curveSigner. It then
 * reads a cofactor from the parameters' octet string and has encoder produce the base point. For
 * pairs, the base point is derived verifiably from the digest and personalization, and the digest
 * size in bits must exceed getFieldSize().
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class DesEngine2 extends BinaryCurveParamsFactory implements KeyWrap {

    DesEngine2(CurveParamsFactory scheme, AlgConfig validator, KeyStep seedGen, Computation sigGen,
                                  ParamChecker sigValidator) {
        super(scheme, validator, seedGen, sigGen, sigValidator);
    }

    @Override
    public Curve create(int req_strength, boolean isPair, SecureRandom rand, MessageDigest md, byte[] personalization) {
        CurveParameters scheme = CurveParameters.forSecurityStrength(req_strength, isVerifiableRandom());
        DomainParams2 fieldContext = makeField(scheme.getFieldDegree(), scheme.getOrderBitLength());
        // For example, a 32-byte digest is rejected when the field size is 256 or more.
        if (isPair && fieldContext.getFieldSize() >= md.getDigestSize() * 8) {
            throw new CryptoException("Digest " + md.getAlg() + " is too small for generating verifiably random base point.");
        }
        CurveParams2 value = generateBase(rand, scheme, fieldContext);

        BigNumber cofactor = new BigNumber();
        // reductionTerm is getCofactor() × 4; it is passed on as reducedCofactor and stored in the
        // Curve.
        int reductionTerm = loadSeedAndCofactor(fieldContext, scheme, cofactor);

        BigNumber reducedCofactor = new BigNumber(reductionTerm);
        GroupElement g;
        if (isPair) {
            g = encoder.generateVerifiableBasePoint(value, reducedCofactor, cofactor, md, personalization);
        } else {
            g = encoder.generateBasePoint(value, reducedCofactor, cofactor);
        }
        return new Curve(value, g.getPoint().getX(),
                g.getPoint().getY(), cofactor,
                reductionTerm, (isPair ? personalization : null),
                (isPair ? md.getAlg() : null)
        );
    }

    /**
     * Passed to forSecurityStrength; a subclass in this package can override it.
     */
    boolean isVerifiableRandom() {
        return false;
    }

    private CurveParams2 generateBase(SecureRandom rand, CurveParameters scheme, DomainParams2 fieldContext) {
        // curveSigner must be a DesCore2, otherwise this throws ClassCastException.
        return ((DesCore2)curveSigner).generateCurve(rand, scheme, fieldContext);
    }

    /**
     * For example, octet length 32 and reduction term 2 read 32 bytes at offset 64, and
     * getCofactor() 2 returns 8.
     */
    private int loadSeedAndCofactor(DomainParams2 fieldContext, CurveParameters scheme, BigNumber cofactor) {
        int reductionTerm;
        int octetLength = fieldContext.getOctetLength();
        cofactor.setOctetString(scheme.getOctetString(), octetLength * scheme.getReductionTerm(), octetLength);
        reductionTerm = scheme.getCofactor() * 4;
        return reductionTerm;
    }

    /**
     * reductionTerms packs the low 4 bits and the rest. For example, 0x4A gives coeffs {1, 10, 4},
     * and 0x50 gives the trinomial {5}.
     */
    private DomainParams2 makeField(int subFieldDegree, int reductionTerms) {

        int subFieldPower = reductionTerms & 0xF;
        int depth = reductionTerms >>> 4;

        int[] coeffs;

        if (subFieldPower == 0) {
            // Trinomial
            coeffs = new int[]{depth};
        } else {
            // Pentanomial
            coeffs = new int[]{1, subFieldPower, depth};
        }

        return EllipticCurve2.create(subFieldDegree, coeffs);
    }
}
