/*
 * Generates or checks elliptic-curve domain parameters, with a state field set by one of two init
 * calls. initGen either takes existing domain params plus a seed and digest, so that generate only
 * makes a new base point on that curve, or it reads curve type, strength, cofactor and digest
 * options, so that generate builds a full curve with or without tables. initVerify takes a
 * strength and ECParams, so that verify can test the curve with a verifier chosen from its field
 * type. Each init starts with reset, and generate and verify each refuse the state set by the
 * other's init.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public class ECParamGenerator2 extends AbstractCryptoService implements AlgParamGenerator {

    /**
     * Curve type codes passed to the algorithm factories. parseCurveType returns only the first
     * three, and resolveFieldType maps an existing curve to one of them.
     */
    private static final int CURVE_PRIME = 0;
    private static final int CURVE_BINARY = 1;
    private static final int CURVE_ONB = 2;
    private static final int CURVE_AUTO = 3;
    // max cofactor used when none is supplied
    private static final int DEFAULT_MAX_COFACTOR = 255;

    /**
     * The trial division bound defaults to the same value as the maximum cofactor, 255.
     */
    private static final int DEFAULT_TRIAL_DIVISION_BOUND = DEFAULT_MAX_COFACTOR;

    /**
     * These strengths are accepted without tables; TABLE_STRENGTHS is the smaller set accepted
     * when useTables is true.
     */
    private static final int[] STRENGTHS = { 80, 112, 128, 192, 256 };
    private static final int[] TABLE_STRENGTHS = { 80, 112, 128 };
    /**
     * Values of state: NONE after reset, GENERATE for a full curve, and GENERATE_FROM_PARAMS for a
     * new base point on given params; initVerify uses 3.
     */
    private static final int MODE_GENERATE = 1;
    private static final int MODE_GENERATE_FROM_PARAMS = 2;

    private static final int MODE_NONE = 0;

    private int state = MODE_NONE;
    private boolean useTables;
    private SecureRandom random;
    private int securityStrength;
    private int maxCofactor;
    private int trialDivisionBound;
    private boolean verifiablyRandomCurve;
    private boolean verifiablyRandomPoint;
    private int curveType;
    /**
     * Optional for full generation; required in the from-params path and whenever
     * verifiablyRandomPoint is set.
     */
    private byte[] seed;
    private MessageDigest digest;
    private ECParams domainParams;

    public ECParamGenerator2(CryptoContext2 context) {
        super(context);
    }

    @Override
    public void initGen(AlgorithmParams params, SecureRandom random) {
        // Clearing first means a call that throws leaves state at NONE, so generate refuses until
        // a later init succeeds.
        reset();

        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        this.random = random;
        AlgInputParams ap = (AlgInputParams) params;


        // if domain params present, use them
        ECParams tempDomainParams = (ECParams) ap.get("domainParams");
        // When domainParams is present, every other option is skipped; seed and digest name are
        // read with the require helpers instead.
        if (tempDomainParams != null) {
            // pull in domain params for base point gen
            this.domainParams = tempDomainParams;
            // get seed
            this.seed = AlgParamUtil.requireBytes(ap, "seed");
            // get digest
            String digestAlg = AlgParamUtil.requireString(ap, "digest");
            this.digest = CipherFactory.createDigest(digestAlg, module);
            state = MODE_GENERATE_FROM_PARAMS;
            return;
        }

        // if useTables, is a boolean, default is false
        useTables = AlgParamUtil.getBoolean(ap, "useTables", false);

        String curveTypeName = AlgParamUtil.requireString(ap, "curveType");

        // securityStrength must be one of the supported strengths
        setCurveAndStrength(curveTypeName, AlgParamUtil.getInt(ap, "securityStrength", -1));

        // defaults to 255, may be null
        maxCofactor = AlgParamUtil.getInt(ap, "maxCofactor", DEFAULT_MAX_COFACTOR);

        // defaults to 255, may be null
        trialDivisionBound = AlgParamUtil.getInt(ap, "trialDivisionBound", DEFAULT_TRIAL_DIVISION_BOUND);

        // defaults to false, may be null
        verifiablyRandomCurve = AlgParamUtil.getBoolean(ap, "verifiablyRandomCurve", false);

        // A true value is rejected outright, so past this point verifiablyRandomCurve is false and
        // the seed check below only matters for the point option.
        if (verifiablyRandomCurve) {
            throw new InvalidAlgorithmParameterException("Verifiably random curve generation not supported.");
        }

        // defaults to false, may be null
        verifiablyRandomPoint = AlgParamUtil.getBoolean(ap, "verifiablyRandomPoint", false);

        // may be null; required when verifiablyRandom* is true
        seed = AlgParamUtil.getBytesCopy(ap, "seed", null);

        if (seed == null && (verifiablyRandomCurve || verifiablyRandomPoint)) {
            throw new InvalidAlgorithmParameterException("Verifiably random base point generation requires seed.");
        }

        // digest may be null, if null, one is chosen for the security strength
        setDigest(AlgParamUtil.getString(ap, "digest", null));

        state = MODE_GENERATE;
    }

    /**
     * Without a name, the digest comes from the strength level. With a name and a verifiable base
     * point, the digest's bit size must exceed bitsForLevel for the strength. Example: a 32-byte
     * digest gives 256 bits and is rejected if bitsForLevel returns 256 or more.
     */
    private void setDigest(String digestAlg) {
        if (digestAlg == null) {
            digest = SecurityLevels.digestForLevel(securityStrength);
            return;
        }
        try {
            digest = CipherFactory.createDigest(digestAlg, module);
            if (verifiablyRandomPoint && SecurityLevels.bitsForLevel(securityStrength) >= digest.getDigestSize() * 8 ) {
                throw new InvalidAlgorithmParameterException("Invalid digest for verifiable base point gen for strength "
                        + securityStrength);
            }
        }
        catch (NoSuchAlgorithmException e) {
            throw new InvalidAlgorithmParameterException("Invalid digest " + digestAlg);
        }
    }

    private void setCurveAndStrength(final String curveTypeName, final int securityStrength) {
        curveType = parseCurveType(curveTypeName);
        // Prime curves cannot use tables; this relies on useTables already being read by initGen.
        if (curveType == CURVE_PRIME & useTables) {
            throw new InvalidAlgorithmParameterException("Table generation not supported for prime curves.");
        }
        setSecurityStrength(securityStrength);
    }

    /**
     * Example: 192 is accepted without tables but rejected with them; any value outside the table,
     * such as the -1 default, is rejected either way.
     */
    private void setSecurityStrength(final int securityStrength) {
        if (!useTables) {
            for (int i = 0; i < STRENGTHS.length; i++) {
                if (securityStrength == STRENGTHS[i]) {
                    this.securityStrength = securityStrength;
                    return;
                }
            }
            throw new InvalidAlgorithmParameterException(
                    "Invalid security strength, valid strengths are 80, 112, 128, 192, 256.");
        }
        else {
            for (int i = 0; i < TABLE_STRENGTHS.length; i++) {
                if (securityStrength == TABLE_STRENGTHS[i]) {
                    this.securityStrength = securityStrength;
                    return;
                }
            }
            throw new InvalidAlgorithmParameterException(
                    "Invalid security strength, valid strengths for generation with tables are 80, 112, 128.");
        }
    }

    /**
     * Matching ignores case, so Prime and PRIME both give CURVE_PRIME; any other name throws.
     */
    private int parseCurveType(String curveTypeName) {
        if (curveTypeName.equalsIgnoreCase("prime")) {
            return CURVE_PRIME;
        }
        else if (curveTypeName.equalsIgnoreCase("binary")) {
            return CURVE_BINARY;
        }
        else if (curveTypeName.equalsIgnoreCase("onb")) {
            return CURVE_ONB;
        }
        else {
            throw new InvalidAlgorithmParameterException("Expected curveType to be Prime, Binary or ONB");
        }
    }

    @Override
    public AlgorithmParams generate() {
        // Both NONE and the verification state 3 fail here.
        if (state != MODE_GENERATE && state != MODE_GENERATE_FROM_PARAMS) {
            throw new IllegalStateException("Object has not been initialized.");
        }

        if (state == MODE_GENERATE_FROM_PARAMS) {
            // Only the base point is generated: the point generator is picked from the domain type
            // and given a null random, with the field, cofactor, order, digest and seed.
            Curve domainCurve = ((ECParamsImpl) domainParams).getCurve();

            // just use the domain params to compute the new base point
            final EcPoint newBasePoint = AlgorithmFactory.createRandom(domainCurve.getDomain().getType(), null)
                    .generatePoint(domainCurve.getCurveField(), new BigNum2(domainCurve.getCofactor()),
                            domainCurve.getOrder(), digest, seed);
            // The field, order and cofactor are kept from the domain curve and only the base
            // point is replaced. The new curve also records a copy of the seed and the digest
            // name.
            Curve curve = new Curve(domainCurve.getCurveField(), newBasePoint.getX(), newBasePoint.getY(),
                    domainCurve.getOrder(), domainCurve.getCofactor(), ArrayCopier.copyOf(seed), digest.getAlg());

            return new ECParamsImpl(module, curve);
        }

        Curve curve;
        // With tables, a factory object creates the curve from the strength and the point options;
        // without tables, the curve generator also takes maxCofactor and trialDivisionBound. Both
        // get the seed, which may be null.
        if (useTables) {
            KeyGenFactory tableGenerator = AlgorithmFactory.createKeyWrap(curveType, random);
            curve = tableGenerator.create(securityStrength, verifiablyRandomPoint, random, digest, seed);
        }
        else {
            CipherGenerator curveGenerator = AlgorithmFactory.createCipher(curveType, random);
            curve = curveGenerator.generateCurve(securityStrength, verifiablyRandomCurve, verifiablyRandomPoint,
                    maxCofactor, trialDivisionBound, digest, random, seed);
        }

        ECParamsImpl parameters = new ECParamsImpl(module, curve);
        return parameters;
    }

    @Override
    public void initVerify(AlgorithmParams params, SecureRandom random) {
        reset();

        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }

        this.random = random;
        AlgInputParams ap = (AlgInputParams) params;

        // may not be null
        setSecurityStrength(AlgParamUtil.requireInt(ap, "securityStrength"));

        // must be ECParams
        Object tempDomainParams = ap.get("domainParams");
        if (!(tempDomainParams instanceof ECParams)) {
            throw new InvalidAlgorithmParameterException("Expected paramsToVerify of type ECParams");
        }
        this.domainParams = (ECParams) tempDomainParams;

        // 3 marks verification mode; generate rejects it and verify accepts only it.
        state = 3;
    }

    @Override
    public boolean verify() {
        if (state != 3) {
            throw new IllegalStateException("Object has not been initialized.");
        }
        // The verifier is chosen from the params' own field type, not from any curveType option.
        CurveVerifier cv = CurveFactory2.create(resolveFieldType(), random);
        return cv.verify(securityStrength, ((ECParamsImpl)domainParams).getCurve(), random);
    }

    private void reset() {
        // State returns to NONE, so generate and verify throw until the next init succeeds.
        state = MODE_NONE;
        curveType = 0;
        random = null;
        securityStrength = 0;
        maxCofactor = 0;
        trialDivisionBound = 0;
        verifiablyRandomCurve = false;
        verifiablyRandomPoint = false;
        seed = null;
        digest = null;
        domainParams = null;
    }

    /**
     * A prime field maps to CURVE_PRIME; a binary field with no mid terms maps to CURVE_ONB, and
     * one with mid terms to CURVE_BINARY.
     */
    private int resolveFieldType() {
        if (domainParams.getFieldType() == ECParams.FIELD_FP) {
            return CURVE_PRIME;
        }
        else {
            if (domainParams.getFieldMidTerms() == null) {
                return CURVE_ONB;
            }
            else {
                return CURVE_BINARY;
            }
        }

    }

}
