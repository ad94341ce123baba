package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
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
 * A DH Parameter Generator
 */

public class DHParamGenerator extends ParamGeneratorImpl implements AlgParamGenerator {
    // Native method interface
    protected native void initDHNative(CCMEPKeyContext pKeyContext, byte[] configBytes, DomainParams params,
            CCMECryptoObject random, int primeLength, int subprimeLength);

    /**
     * The native algorithm id is looked up from this name at construction.
     */
    protected static final String ALG_NAME = "DH_PARAMETER_GENERATION";

    // Fields to store init parameters
    protected Integer primeLength;
    protected Integer subprimeLength;

    public DHParamGenerator(CryptoModuleImpl cryptoModule, String algName){
        super(cryptoModule, CCMEAlgorithmIdentifier.getAlgId(ALG_NAME));
    }

    /**
     *  This method initiates this object's internal state for generating Diffie-Hellman parameters.  This method will
     * reject prime sizes larger than 4096 bits, prime sizes not a multiple of 256, prime sizes less than 1024 bits, and
     * subprime sizes less than 160 bits or not less than the prime size.
     * <ul>
     * <li>The supplied <code>AlgorithmParams</code> object must contain the following</li><br/>
     *       <div style="padding-left: 5px">
     * <pre>
     *        primeLen:     the number of bits in the DH prime
     *        subprimeLen:  the length in bits of the DH subprime (optional; defaults to a minimum calculated from primeLen)
     * </pre></div></li>
     * </ul>
     * 
     * @param params - an <code>AlgorithmParams</code> object which contains configurable information about parameters to be 
     *      generated
     * @param rnd - the <code>SecureRandom</code> number generator.
     * 
     * @exception InvalidAlgorithmParameterException This is thrown if the parameters object is not an
     *      <code>AlgInputParams</code> object or if the prime or subprime size is invalid.
     */
    @Override
    public void initGen(AlgorithmParams params, SecureRandom rnd) {
        if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
        }
        AlgInputParams keyParams = (AlgInputParams) params;

        Integer modulusLen = (Integer) keyParams.get("primeLen");
        Integer subprimeLen = (Integer) keyParams.get("subprimeLen");
        if (subprimeLen == null) {
            // Without subprimeLen, the native minimum for the prime length is used. That default
            // is then range-checked like a supplied value.
            subprimeLen = Integer.valueOf(calculateMinimumGeneratorOrder(modulusLen.intValue()));
        }

        // Accepted primes run from 1024 to 4096 in steps of 256, e.g. 1024, 1280, 2048, 3072 and
        // 4096. Values such as 1000 or 4352 are rejected.
        if (modulusLen < 1024 || modulusLen > 4096 || modulusLen % 256 != 0) { throw new InvalidAlgorithmParameterException(
                "Invalid DH prime size. Prime size must be between 1024 and 4096 bits and a multiple of 256."); }

        // The subprime must be at least 160 and strictly below the prime size; with a 2048-bit
        // prime, 160 to 2047 pass.
        if (subprimeLen < 160 || subprimeLen >= modulusLen) { throw new InvalidAlgorithmParameterException(
                "Invalid exponent/subprime size. Should be between 160 and " + modulusLen
                        + " (the Prime size) bits."); }

        // Nothing is stored until both checks pass, so a rejected call leaves earlier settings
        // untouched.
        setRandom(rnd);

        primeLength = modulusLen;
        this.subprimeLength = subprimeLen;

        // Set only after validation; generate resets it to 0.
        pendingState = 1;
    }

    private native int calculateMinimumGeneratorOrder(int primeLength);

    /**
     *  This method is not supported, and will throw a <code>CryptoException</code>.
     * 
     * @param params - the inputParameters to use when verifying the parameters
     * @param rnd    - the random number generator to be used
     * @exception CryptoException This is thrown since the <code>initVerify()</code> method is not supported.
     */
    @Override
    public void initVerify(AlgorithmParams params, SecureRandom rnd){
        throw new CryptoException("This functionality is not supported by the native module.");
    }

    /**
     *  This method is not supported, and will throw a <code>CryptoException</code>.
     * 
     * @exception CryptoException This is thrown since the <code>verify()</code> method is not supported.
     */
    @Override
    public boolean verify(){
        throw new CryptoException("This functionality is not supported by the native module.");
    }

    /**
     *  Parameter generation is performed.  The generated parameters are returned in an object of type
     * <code>DHParams</code>.
     * 
     * @return   the parameters 
     */
    @Override
    public AlgorithmParams generate(){
        // The native object is created on demand from the inherited keySize.
        if (isHandleNull()) createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), keySize);
        checkReady();

        // subprimeLength also becomes the maximum exponent length of the result.
        CCMEParameters params = new DHParamsImpl(cryptoModule, subprimeLength);
        
		// primeLength and subprimeLength are unboxed here, so initGen must have run first to set
		// them.
		initDHNative(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(), params, randomObject, primeLength,
				subprimeLength);
        try {
            generateNative(params);
        } finally {
            // Cleanup runs whether generation succeeds or throws. The generator's native object is
            // freed and the state is reset.
            freeObject();
            try {
                // cache copies the values into Java fields before destroy frees the native
                // parameters. The returned object stays readable, and recreateParams can rebuild
                // it from the cached encoding.
                params.cache();
            } finally {
                params.destroy();
            }
            freeObject();
            pendingState = 0;
        }

        return params;
    }
}
