/*
 * Generates DSA domain parameters of FIPS 186-3 sizes, or checks given DSA parameters, through
 * native calls. initGen reads prime length, subprime length and digest from AlgInputParams,
 * filling defaults and rejecting unsupported size pairs; generate then passes those lengths to the
 * native generator. initVerify converts the parameters to the native form and extracts p, q and g
 * as octet strings, which verify hands to the native check. Both generate and verify free the
 * native generator object when they finish and re-create it at their start if the handle is null,
 * so each can be called again after a new init.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.DomainParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;

/**
 ******************************************************************************
 * Provides a DSA Parameter Generator for the Crypto-J implementation for a
 * native JSAFE or RSA BSAFE for Java module.
 * 
 ******************************************************************************
 */
public class DSAParamGenerator extends ParamGeneratorImpl {
    /**
     * Looked up once in the constructor to get the native algorithm identifier.
     */
    private static final String ALGORITHM_NAME = "DSA_FIPS186_3_PARAMETER_GENERATION";

    /**
     * Stores primeLength and subprimeLength parameters between two phase
     * initialize calls.
     **/
    protected String digestName;
    /**
     * Set by initGen and passed to initDSANative by generate, so initGen must run before generate.
     */
    protected int primeLength;
    protected int subprimeLength;

    /**
     * Octet strings of p, q and g taken in initVerify and consumed by verify.
     */
    private byte[] pBytes;
    private byte[] qBytes;
    private byte[] gBytes;
    /**
     * Native-backed copy of the parameters to check, made in initVerify and passed to
     * verifyNative.
     */
    private CCMEParameters params;

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        this parameter generator
     * @param type the type of this parameter generator, e.g. DH or DSA.
     */
    public DSAParamGenerator(CryptoModuleImpl module, String type) {
        super(module, CCMEAlgorithmIdentifier.getAlgId(ALGORITHM_NAME));
    }

    @Override
    public void initGen(AlgorithmParams params, SecureRandom random) {
        // The cast is not guarded, so any other AlgorithmParams type fails here with a
        // ClassCastException.
        AlgInputParams inParams = (AlgInputParams) params;

        if (inParams.get("paramsForBaseGen") != null) {
            throw new InvalidAlgorithmParameterException("Base generation not supported");
        }

        // primeLen is required; a missing value fails on unboxing.
        primeLength = (Integer) inParams.get("primeLen");
        // Without subprimeLen the default comes from primeLength; for example 2048 gives 224,
        // which then gives the digest SHA224.
        subprimeLength =
                inParams.get("subprimeLen") != null ? (Integer) inParams.get("subprimeLen")
                        : defaultSubprimeLength(primeLength);
        // An explicit digest is taken as given and not checked against the subprime length.
        digestName =
                inParams.get("digest") != null ? (String) inParams.get("digest")
                        : digestForSubprime(subprimeLength);

        // Catches lengths that pass the range check but are not an allowed pair: primeLen 1536
        // defaults to 224 and is rejected here.
        if (!isValidSizePair(primeLength, subprimeLength)) {
            throw new InvalidAlgorithmParameterException("Invalid DSA FIPS 186 prime size.");
        }

        setRandom(random);
    }

    @Override
    public void initVerify(AlgorithmParams params, SecureRandom random) {
        Object toVerify;
        // Accepts either an AlgInputParams carrying domainParams or a DSAParams passed directly.
        if (params instanceof AlgInputParams) {
            toVerify = ((AlgInputParams) params).get("domainParams");
        } else {
            toVerify = params;
        }

        // A null or missing domainParams also fails this instanceof test.
        if (!(toVerify instanceof DSAParams)) {
            throw new InvalidAlgorithmParameterException("Expected paramsToVerify to be DSAParams");
        }

        setRandom(random);

        this.params = (CCMEParameters) ParamsConverter.toDSAParams(cryptoModule, (DSAParams) toVerify);
        pBytes = ((DSAParams) this.params).getP().toOctetString();
        qBytes = ((DSAParams) this.params).getQ().toOctetString();
        gBytes = ((DSAParams) this.params).getG().toOctetString();
    }

    @Override
    public boolean verify() {
        // Re-creates the native generator, because the previous generate or verify call freed it.
        if (isHandleNull()) {
            createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), keySize);
        }
        checkReady();

        // The native check must be given the random source and p, q and g before verifyNative
        // runs.
        initVerifyDSANative(randomObject, pBytes, qBytes, gBytes);

        try {
            return verifyNative(params);
        } finally {
            // Frees the native generator even when verifyNative throws.
            freeObject();
        }
    }

    /**
     * Only three FIPS 186-3 combinations pass: (1024, 160), (2048, 224 or 256) and (3072, 256).
     */
    protected boolean isValidSizePair(int pSize, int qSize) {
        if (pSize == 1024 && qSize == 160) {
            return true;
        } else if (pSize == 2048 && (qSize == 224 || qSize == 256)) {
            return true;
        } else if (pSize == 3072 && qSize == 256) {
            return true;
        }
        return false;
    }

    /**
     * Rejects lengths outside 512 to 4096, then maps 512–1024 to 160, 1025–2048 to 224 and
     * 2049–4096 to 256; for example 4096 gives 256, and that pair is rejected later by
     * isValidSizePair.
     */
    protected static int defaultSubprimeLength(final int pSize) {
        if (pSize < 512 || pSize > 4096) {
            throw new InvalidAlgorithmParameterException("primeP size MUST be between " + "512"
                    + " and " + "4096" + ".");
        }

        if (pSize <= 1024) {
            return 160;
        } else if (pSize <= 2048) {
            return 224;
        }
        return 256;
    }

    /**
     * Maps the subprime length to the matching SHA digest; any other length throws.
     */
    protected static String digestForSubprime(final int qSize) {
        if (qSize == 160) {
            return "SHA1";
        } else if (qSize == 224) {
            return "SHA224";
        } else if (qSize == 256) {
            return "SHA256";
        }

        throw new InvalidAlgorithmParameterException("primeQ size can only be 160, 224 or 256 bits");
    }

    @Override
    public AlgorithmParams generate() {
        if (isHandleNull()) {
            createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), keySize);
        }
        checkReady();

        // Empty output object that generateNative fills.
        CCMEParameters outparams = new DSAParamsImpl(cryptoModule);
        // Passes null for the message digest, along with the lengths stored by initGen.
        initDSANative(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), outparams,
            randomObject, null, primeLength, subprimeLength);

        try {
            generateNative(outparams);
        } finally {
            // The generator is freed first. cache then copies p, q, g, seed, counter and the
            // encoding into Java fields before destroy releases the native side, so the returned
            // object stays readable. The nested finally destroys it even if cache throws.
            freeObject();
            try {
                outparams.cache();
            } finally {
                outparams.destroy();
            }
        }
        return outparams;
    }

    protected native void initDSANative(CCMEPKeyContext pKeyContext, byte[] base, DomainParams in,
            CCMECryptoObject random, MessageDigest md, int pSize, int qSize);

    protected native void initVerifyDSANative(CCMECryptoObject random, byte[] p, byte[] q, byte[] g);
}
