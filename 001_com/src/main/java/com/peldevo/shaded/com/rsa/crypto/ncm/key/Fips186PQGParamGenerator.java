/*
 * Generates DSA domain parameters P, Q and G with the native FIPS 186-2 parameter generation
 * algorithm. initGen must run first to record the prime length, subprime length and random source.
 * generate then creates the native generator if needed and runs it into a temporary DSA parameter
 * object. It copies P, Q and G out into a plain PQGParamsImpl. The native generator object and the
 * temporary parameters are both released on every call to generate, whether it succeeds or throws.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;

public class Fips186PQGParamGenerator extends DSAParamGenerator implements AlgParamGenerator
{
    private static final String ALGORITHM_NAME = "DSA_FIPS186_2_PARAMETER_GENERATION";

    /** The native identifier of the FIPS 186-2 generation algorithm. */
    private final int algorithmId;
    
    /**
     * Looks up the native algorithm ID once, at construction; the superclass receives the name
     * "PQG".
     */
    public Fips186PQGParamGenerator(final CryptoModuleImpl module, final String algName) {
        super(module, "PQG");
        this.algorithmId = CCMEAlgorithmIdentifier.getAlgId("DSA_FIPS186_2_PARAMETER_GENERATION");
    }
    
    public void initGen(final AlgorithmParams baseAlgParams, final SecureRandom random) {
        // The cast requires AlgInputParams, so any other AlgorithmParams type fails here with
        // ClassCastException.
        final AlgInputParams baseInputParams = (AlgInputParams)baseAlgParams;
        // Only fresh generation is accepted; any value under paramsForBaseGen falls through to the
        // exception below.
        if (baseInputParams.get("paramsForBaseGen") == null) {
            // primeLen must be present, because the cast unboxes it and a missing entry throws
            // NullPointerException.
            this.primeLength = (int)baseInputParams.get("primeLen");
            // The subprime length defaults to 160 when absent. For example, primeLen 1024 with no
            // subprimeLen stores 1024 and 160.
            this.subprimeLength = ((baseInputParams.get("subprimeLen") != null) ? ((int)baseInputParams.get("subprimeLen")) : 160);
            this.setRandom(random);
            return;
        }
        throw new InvalidAlgorithmParameterException("Base generation not supported");
    }
    
    public AlgorithmParams generate() {
        // Creates the native generator only when no handle exists, for instance on the first call.
        if (this.isHandleNull()) {
            this.createObject(this.cryptoModule.getCryptoContext(), this.cryptoModule.getConfigBytes(), this.algorithmId);
        }
        this.checkReady();
        final CCMEParameters params = new DSAParamsImpl(this.cryptoModule);
        // Binds the native operation to the temporary parameters, the random source set in initGen
        // and the stored prime length.
        this.initDSANative(this.cryptoModule.getPKeyContext(), this.cryptoModule.getConfigBytes(), params, this.randomObject, null, this.primeLength, -1);
        try {
            // The native run writes the generated values into params.
            this.generateNative(params);
        }
        finally {
            // Runs even when generation throws, so the native generator is released after every
            // attempt.
            this.freeObject();
            try {
                // cache runs before destroy, and the getters on the return line run after destroy,
                // so the returned values come from what cache kept.
                params.cache();
            }
            finally {
                // The nested finally destroys params even if cache throws.
                params.destroy();
            }
        }
        // Copies only P, Q and G, as octet strings, into a new PQGParamsImpl.
        return new PQGParamsImpl(this.cryptoModule, ((DSAParams)params).getP().toOctetString(), ((DSAParams)params).getQ().toOctetString(), ((DSAParams)params).getG().toOctetString());
    }
}
