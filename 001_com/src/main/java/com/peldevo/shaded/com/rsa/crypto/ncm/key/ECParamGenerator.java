/*
 * Generates elliptic-curve domain parameters through native calls. initGen checks the input, maps
 * the optional curve type name to a numeric code and the required security strength to a field
 * size, records an optional trial division bound, and sets pendingState to 1. generate then
 * creates the native generator if needed, fills a new ECParamsImpl, frees the generator, and
 * caches the result before destroying its native side. Verification, and generation from given
 * domain parameters, throw CryptoException.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;

/**
 ******************************************************************************
 * Provides an EC Parameter Generator for the Crypto-J implementation
 * for a native JSAFE or RSA BSAFE for Java module.
 * 
 ******************************************************************************
 */
public class ECParamGenerator extends ParamGeneratorImpl {
    /**
     * Stores curveBits and curveType parameters between two-phase
     * initialization calls.
     **/
    private int curveBits;

    /**
     * Stores curveBits and curveType parameters between two-phase
     * initialization calls.
     **/
    private int curveType;

    /**
     * Stores the trial division bound between two-phase initialization calls.
     **/
    private int trialDivisionBound;

    /**
     * Used in the constructor to look up the native algorithm identifier.
     */
    protected static final String ALGORITHM_NAME = "EC_PARAMETER_GENERATION";

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        this parameter generator
     * @param type the type of this parameter generator
     */
    public ECParamGenerator(CryptoModuleImpl module, String type) {
        super(module, CCMEAlgorithmIdentifier.getAlgId(ALGORITHM_NAME));
    }

    @Override
    public void initGen(AlgorithmParams params, SecureRandom random) {
        // Rejects anything other than AlgInputParams with an explicit exception rather than a
        // failed cast.
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException(
                "Parameters object invalid for algorithm.");
        }
        AlgInputParams inParams = (AlgInputParams) params;
        // Supplying existing domain parameters is rejected as unsupported by the native module.
        if ((DomainParams) inParams.get("domainParams") != null) {
            throw new CryptoException("This functionality is not supported by the native module.");
        }

        setRandom(random);

        String curveTypeStr = (String) inParams.get("curveType");
        // Stays -1 when no curve type is given. curveBitsFor treats every value except 0 as
        // non-prime, so strength 128 with no type gives 283.
        curveType = -1;
        if (curveTypeStr != null) {
            curveType = curveTypeCode(curveTypeStr);
        }
        // securityStrength is required; a missing value fails on unboxing.
        int securityStrength = ((Integer) inParams.get("securityStrength")).intValue();
        curveBits = curveBitsFor(securityStrength, curveType);
        // Set to -1 when absent and passed through to the native call as is.
        trialDivisionBound =
                inParams.get("trialDivisionBound") != null ? ((Integer) inParams
                        .get("trialDivisionBound")).intValue() : -1;

        // Ready for parameter generation.
        pendingState = 1;
    }

    @Override
    public AlgorithmParams generate() {
        if (isHandleNull()) {
            // Re-creates the native generator, because a previous generate call freed it.
            createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), keySize);
        }
        checkReady();

        CCMEParameters outparams = new ECParamsImpl(cryptoModule);
        // The field size from curveBitsFor is passed as the primeLen argument.
        initECNative(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), outparams, randomObject, curveBits,
            curveType, trialDivisionBound);

        try {
            generateNative(outparams);
        } finally {
            // Same cleanup order as DSA generation: free the generator, cache the values into
            // Java, then destroy even if caching throws.
            freeObject();
            try {
                outparams.cache();
            } finally {
                outparams.destroy();
            }
        }
        return outparams;
    }

    /**
     * Curve type 0 (prime) takes the first size and every other code takes the second; for example
     * strength 112 gives 224 for prime and 233 otherwise. Any other strength throws.
     */
    private int curveBitsFor(int securityStrength, int curveType) {
        switch (securityStrength) {
        case 80:
            return (curveType == 0 ? 161 : 163);
        case 112:
            return (curveType == 0 ? 224 : 233);
        case 128:
            return (curveType == 0 ? 256 : 283);
        case 192:
            return (curveType == 0 ? 384 : 409);
        case 256:
            return (curveType == 0 ? 512 : 571);
        default:
            break;
        }

        throw new InvalidAlgorithmParameterException("Invalid security level.");
    }

    /**
     * Case-insensitive match, so "Prime" gives 0, "ONB" gives 1 and "Binary" gives 2; any other
     * name throws.
     */
    private int curveTypeCode(String curveTypeStr) {
        int curveType;

        if (curveTypeStr.equalsIgnoreCase("prime")) {
            curveType = 0;
        } else if (curveTypeStr.equalsIgnoreCase("binary")) {
            curveType = 2;
        } else if (curveTypeStr.equalsIgnoreCase("onb")) {
            curveType = 1;
        } else {
            throw new InvalidAlgorithmParameterException(
                    "Expected curveType to be Prime, Binary or ONB");
        }

        return curveType;
    }

    @Override
    public void initVerify(AlgorithmParams paramsToVerify, SecureRandom random) {
        // Always throws; parameter verification is not offered by this generator.
        throw new CryptoException("This functionality is not supported by the native module.");
    }

    @Override
    public boolean verify() {
        // Always throws, matching initVerify.
        throw new CryptoException("This functionality is not supported by the native module.");
    }

    private native void initECNative(CCMEPKeyContext pKeyContext, byte[] base, DomainParams in,
            CCMECryptoObject random, int primeLen, int curveType, int trialDivisionBound);

}
