/*
 * Gathers fifty-five public String constants with no methods. Each constant holds a short name in
 * lower camel case. These are compile-time constants in an interface, so any class that uses one
 * gets the literal copied in when it is compiled. Changing a value here therefore also needs every
 * user recompiled. All fifty-five values differ from each other, and comparing them is
 * case-sensitive.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface ParamNames {
    /**
     * Every value in this interface is its constant's name written in lower camel case, so IV
     * gives "iv" and P_SPECIFIED gives "pSpecified". Keeping to that pattern lets a maintainer
     * find a value from its constant.
     */
    public static final String IV = "iv";

    public static final String MAC_LEN = "macLen";

    public static final String AUTH_DATA_LEN = "authDataLen";

    public static final String RAW_IV = "rawIv";

    public static final String NONCE = "nonce";

    public static final String PAYLOAD_LEN = "payloadLen";

    public static final String EFFECTIVE_KEY_BITS = "effectiveKeyBits";

    public static final String VERSION = "version";

    public static final String ROUNDS = "rounds";

    public static final String WORD_SIZE = "wordSize";

    public static final String TWEAK = "tweak";

    public static final String DATA_UNIT_LEN = "dataUnitLen";

    /**
     * These two names differ only in their last digit. Using one in place of the other still
     * compiles, because both are valid names, but it supplies a different name.
     */
    public static final String SHARED_DATA_1 = "sharedData1";

    public static final String SHARED_DATA_2 = "sharedData2";

    public static final String PRIME_LEN = "primeLen";

    public static final String SUBPRIME_LEN = "subprimeLen";

    public static final String DIGEST = "digest";

    public static final String VERIFY_TYPE = "verifyType";

    public static final String PARAMS_FOR_BASE_GEN = "paramsForBaseGen";

    public static final String PUB_EXP = "pubExp";

    public static final String KEY_BITS = "keyBits";

    public static final String COST_PARAMETER = "costParameter";

    public static final String BLOCK_SIZE = "blockSize";

    public static final String PARALLELIZATION_PARAMETER = "parallelizationParameter";

    public static final String KEY_TYPE = "keyType";

    public static final String START_VALS = "startVals";

    public static final String SALT = "salt";

    /**
     * SALT and SALT_LEN share a stem, as do PRIME_LEN and SUBPRIME_LEN, and DIGEST and
     * DIGEST_DATA. Swapping either pair compiles but gives a different name.
     */
    public static final String SALT_LEN = "saltLen";

    public static final String TF_OPTION = "tfOption";

    public static final String ITER_COUNT = "iterCount";

    public static final String KDF_KEY = "kdfKey";

    public static final String SECURITY_STRENGTH = "securityStrength";

    public static final String ADDITIONAL_INPUT = "additionalInput";

    public static final String PERSONALIZATION_STRING = "personalizationString";

    public static final String PREDICTION_RESISTANCE = "predictionResistance";

    public static final String MAX_COFACTOR = "maxCofactor";

    public static final String TRIAL_DIVISION_BOUND = "trialDivisionBound";

    public static final String USE_TABLES = "useTables";

    public static final String DOMAIN_PARAMS = "domainParams";

    public static final String VERIFIABLY_RANDOM_CURVE = "verifiablyRandomCurve";

    public static final String VERIFIABLY_RANDOM_POINT = "verifiablyRandomPoint";

    public static final String SEED = "seed";

    public static final String CURVE_TYPE = "curveType";

    public static final String BLINDING = "blinding";

    public static final String P_SPECIFIED = "pSpecified";

    public static final String USER_SPECIFIED = "userSpecified";

    public static final String CARDINALITY = "cardinality";

    public static final String KEY_THRESHOLD = "keyThreshold";

    public static final String SECRET = "secret";

    public static final String MODULUS = "modulus";

    public static final String X_DATA = "xData";

    public static final String Y_DATA = "yData";

    public static final String DIGEST_DATA = "digestData";

    public static final String LABEL = "label";

    public static final String KEY_ALG = "keyAlg";
}
