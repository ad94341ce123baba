package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PublicKeyIsValidNotSupportedException;
import com.peldevo.shaded.com.rsa.cryptoj.core.AlgParamsFactory;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.DeviceException;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyAlgorithms;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyFactoryBase;
import com.peldevo.shaded.com.rsa.cryptoj.core.ModuleRegistry;
import com.peldevo.shaded.com.rsa.cryptoj.core.RandomFactory;
import com.peldevo.shaded.com.rsa.cryptoj.core.AbstractPublicKeyWrapper;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.jsafe.security.spec.DSADomainParameterGenerationSpec;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

/**
 * Provides validation of public keys and of DSA and Diffie-Hellman domain parameters.
 */
public final class Assurance {
    
    /**
     * SHA-1
     */
    public static final String DIGEST_SHA1 = "SHA1";
    
    /**
     * SHA-224
     */
    public static final String DIGEST_SHA224 = "SHA224";  

    /**
     * SHA-256
     */
    public static final String DIGEST_SHA256 = "SHA256";  

    /**
     * SHA-384
     */
    public static final String DIGEST_SHA384 = "SHA384";  

    /**
     * SHA-512
     */
    public static final String DIGEST_SHA512 = "SHA512";  

    /**
     * FIPS 186-2 DSA parameter generation procedure.
     */
    public static final int VERSION_FIPS186_2 = 2;
    
    /**
     * FIPS 186-3 DSA parameter generation procedure.
     */
    public static final int VERSION_FIPS186_3 = 3;

    //
    // Private constructor, this class is not to be instantiated.
    //
    private Assurance() {
    }

    /**
     * Verify a public key is valid.
     * @param key public key to verify.
     * @return true if the key is valid, false if it is not.
     * @throws InvalidKeyException if an exception occurs.
     * 
     */
    public static boolean isValidPublicKey(PublicKey key) throws InvalidKeyException {
        // Null random and null blend mode make the full overload use its defaults.
        return isValidPublicKey(key, null, null);
    }

    /**
     * Verify a public key is valid.
     * @param key public key to verify.
     * @param random random number generator.
     * @param blendMode blend mode for the verification
     * @return true if the key is valid, false if it is not.
     * @throws InvalidKeyException if an exception occurs.
     */
    public static boolean isValidPublicKey(PublicKey key, SecureRandom random, FIPS140Context blendMode)
            throws InvalidKeyException {
        // A null blend mode falls back to the global FIPS context. Otherwise the given mode sets
        // which modules qualify, and it also seeds the random source below.
        FipsContext fips = blendMode == null?GlobalFipsContext.getCurrentContext():JceSupport.toCryptoContext(blendMode);
        // Takes the first module in default-module order that is available under this context.
        CryptoModule selectedModule = ModuleRegistry.getFirstAvailableModule(fips, getDefaultModules());
        com.peldevo.shaded.com.rsa.crypto.PublicKey cryptoKey = KeyFactoryBase.toNativePublicKey(key, 
                key.getAlgorithm(), selectedModule);
        // When no native key can be built, the key is treated as a wrapper. Any other key type
        // makes the cast throw ClassCastException.
        if (cryptoKey == null) {
            cryptoKey = ((AbstractPublicKeyWrapper)key).getPublicKey();
        }
        try {
            return cryptoKey.isValid(RandomFactory.create(random, fips));
        } catch (PublicKeyIsValidNotSupportedException e) {
            return true;
        }
    }
    
    /**
     * Preference order of modules for public key checks.
     */
    private static List<Device> getDefaultModules() {
        return KeyAlgorithms.defaultModules;
    }
    
    
    /**
     * Verify DSA domain parameters.
     * @param spec The parameter spec used to generate keys for the given parameters.
     * @param digestAlg The digest algorithm to use.
     * @return true if the domain parameters are valid, false if they are not.
     */
    public static boolean verifyDSAParameters(DSADomainParameterGenerationSpec spec, String digestAlg) {
        // This overload does not compare the digest with a generation version and does not check
        // the spec for null.
        return verifyDSAParameters(spec, digestAlg, null, null);
    }

    /**
     * Verify DSA domain parameters.
     * @param spec The parameter spec used to generate keys for the given parameters.
     * @param digestAlg The digest algorithm to use.
     * @param random SecureRandom object.
     * @param blendMode blend mode for the verification
     * @return true if the domain parameters are valid, false if they are not.
     */
    public static boolean verifyDSAParameters(DSADomainParameterGenerationSpec spec, String digestAlg, 
            SecureRandom random, FIPS140Context blendMode) {
        return verifyParameters("DSA", spec, digestAlg, random, blendMode);
    }

    /**
     * Verify DSA domain parameters.
     * @param spec The parameter spec used to generate keys for the given parameters.
     * @param digestAlg The digest algorithm to use.
     * @param version the DSA parameter generation procedure used to generate the parameters,
     * {@link Assurance#VERSION_FIPS186_2} or {@link Assurance#VERSION_FIPS186_3}. For
     * {@link Assurance#VERSION_FIPS186_2} only {@link Assurance#DIGEST_SHA1} is accepted.
     * @param random SecureRandom object.
     * @param blendMode blend mode for the verification
     * @return true if the domain parameters are valid, false if they are not.
     */
    public static boolean verifyDSAParameters(DSADomainParameterGenerationSpec spec, String digestAlg, 
            int version, SecureRandom random, FIPS140Context blendMode) { 
        // A null spec is an error, not a false result.
        if (spec == null) {
            throw new InvalidParameterException("A DSADomainParameterGenerationSpec spec must be specified");            
        }        
        // FIPS 186-2 parameters are checked only with SHA-1. Any other digest, including null,
        // returns false without running the generator.
        if (version == VERSION_FIPS186_2 && !DIGEST_SHA1.equals(digestAlg)) {
            return false;
        }
        return verifyParameters("DSA", spec, digestAlg, random, blendMode);
    }   
    
    
    /**
     * Verify DSA domain parameters.
     * @param spec The parameter spec used to generate keys for the given parameters.
     * @param digestAlg The digest algorithm to use.
     * @param version the DSA parameter generation procedure used to generate the parameters,
     * {@link Assurance#VERSION_FIPS186_2} or {@link Assurance#VERSION_FIPS186_3}.
     * @return true if the domain parameters are valid, false if they are not.
     */
    public static boolean verifyDSAParameters(DSADomainParameterGenerationSpec spec, String digestAlg, int version) { 
        return verifyDSAParameters(spec, digestAlg, version, null, null);
    }

    
    /**
     * Verify Standards-based Diffie-Hellman domain parameters.
     * @param spec The parameter spec used to generate keys for the given parameters.
     * @param random SecureRandom object.
     * @param blendMode blend mode for the verification
     * @return true if the domain parameters are valid, false if they are not.
     */
    public static boolean verifyX942DHParams(X942DHParameterSpec spec, SecureRandom random, FIPS140Context blendMode) {        
        if (spec == null) {
            throw new InvalidParameterException("An X942DHParameter spec must be specified");            
        }
        try { //wrap any crypto exceptions as parameter exceptions.
            return verifyParameters("DH", spec, null, random, blendMode);
        } catch (CryptoException e) {
            throw new InvalidParameterException(e.getMessage());
        }  
    }

    /**
     * Verify Standards-based Diffie-Hellman domain parameters.
     * @param spec The parameter spec used to generate keys for the given parameters.
     * @return true if the domain parameters are valid, false if they are not.
     */
    public static boolean verifyX942DHParams(X942DHParameterSpec spec) {
        // Null random and null blend mode make the full overload use its defaults.
        return verifyX942DHParams(spec, null, null);
    }
    
    private static boolean verifyParameters(String algorithm, AlgorithmParameterSpec spec, String digestAlg, 
            SecureRandom random, FIPS140Context blendMode) {
        // Parameter checks always run on the Java device, whichever module public key checks would
        // choose.
        CryptoModule module = ModuleRegistry.getModule(JceSupport.toCryptoContext(blendMode), Device.JAVA);
        try {
            AlgParamGenerator generator = module.newAlgParamGenerator(algorithm);
            PQGParams params = null;
            // Anything other than "DSA" is cast to an X9.42 DH spec, so the algorithm and the spec
            // type must match.
            if ("DSA".equals(algorithm)) {
                params = AlgParamsFactory.toPQGParams((DSADomainParameterGenerationSpec)spec, digestAlg, module);
            } else {
                params = AlgParamsFactory.toDHParams((X942DHParameterSpec)spec, module);
            }       
            // The generator must be initialised with the parameters before verify is called.
            generator.initVerify(params, RandomFactory.create(random, JceSupport.toCryptoContext(blendMode)));
            return generator.verify(); 
        } catch (NoSuchAlgorithmException |DeviceException e) {
            return false;
        } catch (CryptoException e) {
            return false;
        }
    }
}
