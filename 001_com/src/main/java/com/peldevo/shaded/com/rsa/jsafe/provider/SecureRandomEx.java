package com.peldevo.shaded.com.rsa.jsafe.provider;

import com.peldevo.shaded.com.rsa.cryptoj.core.DefaultDeviceList;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;
import com.peldevo.shaded.com.rsa.cryptoj.core.GlobalFipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsContext;
import com.peldevo.shaded.com.rsa.cryptoj.core.nz;
import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SecureRandom backed by a named DRBG engine.
 */
public final class SecureRandomEx extends SecureRandom {
    /**
     * Built once at class initialization and only read afterwards. Keys are upper case because
     * lookups upper-case the requested name.
     */
    private static final Map<String, DrbgFactory> factories = createFactories();
    /**
     * The engine is kept here besides being passed to super. reseeding, self test and parameter
     * changes are not reachable through SecureRandom.
     */
    private final nz.d drbg;

    private interface DrbgFactory {
        nz.d create(FipsContext state, AlgorithmParameterSpec params, List<Device> devices);
    }
    
    /**
     * Construct an instance around the given engine.
     * @param drbg DRBG
     * @param provider Provider From which SecureRandom is constructed
     */
    private SecureRandomEx(nz.d drbg, Provider provider) {
        // This uses SecureRandom's protected (SecureRandomSpi, Provider) constructor, so nextBytes
        // and the other generation calls delegate to drbg.
        super(drbg, provider);
        this.drbg = drbg;
    }

    /**
     * Creates <code>SecureRandomEx</code> object.
     * @param algorithm
     *        DRBG engine to use.
     * @return Instance of SecureRandom
     * @exception NoSuchAlgorithmException
     *        Algorithm is not a valid DRBG
     */
    public static SecureRandom getInstance(String algorithm)
        throws NoSuchAlgorithmException {
        // Same defaults as getInstance(String, AlgorithmParameterSpec) with null parameters. The
        // declared type is SecureRandom, but the object is a SecureRandomEx.
        return createInstance(algorithm, null,
                              GlobalFipsContext.getCurrentContext(),
                              DefaultDeviceList.DEVICES);
    }
    
    /**
     * Does not accept a Provider string.
     * This method is not supported and will throw an exception.
     * @param algorithm
     *        DRBG engine
     * @param provider
     *        Provider string
     * @return  NONE
     * @exception IllegalArgumentException
     *        getInstance(String, String) method not supported
     */
    public static SecureRandom getInstance(String algorithm, String provider)
        throws IllegalArgumentException {
        // These static methods hide SecureRandom's overloads, so through this class they always
        // throw. SecureRandom.getInstance called directly is unaffected.
        throw new IllegalArgumentException
            ("getInstance(String, String) method not supported.");
    }
    
    /**
     * Does not accept a Provider object. 
     * This method is not supported and will throw an exception.
     * @param algorithm
     *        DRBG engine
     * @param provider
     *        Provider object
     * @return  NONE
     * @exception IllegalArgumentException
     *        getInstance(String, Provider) method not supported
     */
    public static SecureRandom getInstance(String algorithm, Provider provider)
        throws IllegalArgumentException {
        throw new IllegalArgumentException
            ("getInstance(String, Provider) method not supported.");
    }
    
    /**
     * Creates <code>SecureRandomEx</code> object.
     * Allows algorithm specific parameters to be passed in.
     * @param algorithm
     *        DRBG engine to use.
     * @param params
     *        DRBG parameters
     * @return Instance of SecureRandom
     * @exception NoSuchAlgorithmException
     *        Algorithm is not a valid DRBG
     */
    public static SecureRandomEx getInstance(String algorithm, 
                                             AlgorithmParameterSpec params)
        throws NoSuchAlgorithmException {
        return createInstance(algorithm, params,
                              GlobalFipsContext.getCurrentContext(),
                              DefaultDeviceList.DEVICES);
    }
    
    /**
     * Creates <code>SecureRandomEx</code> object for the given FIPS 140 context.
     *
     * @param algorithm
     *        DRBG engine to use.
     * @param params
     *        DRBG parameters
     * @param progName
     *        FIPS 140 context
     * @return Instance of SecureRandom
     * @exception NoSuchAlgorithmException
     *        DRBG does not provide SecureRandom engine.
     */
    public static SecureRandomEx getInstance(String algorithm, 
                                             AlgorithmParameterSpec params, 
                                             FIPS140Context progName)
        throws NoSuchAlgorithmException {
        // Unlike the other overloads, the state comes from the given context instead of GlobalFipsContext.getCurrentContext().
        // l() is called on it before any engine is created.
        FipsContext state = JceSupport.toCryptoContext(progName);
        state.requireUser();
        return createInstance(algorithm, params, state, DefaultDeviceList.DEVICES);
    }

    private static SecureRandomEx
            createInstance(String algorithm, AlgorithmParameterSpec spec, FipsContext state, List<Device> devices)
            throws NoSuchAlgorithmException {
        // Names are matched case-insensitively, so "hmacdrbg" finds "HMACDRBG". A null algorithm
        // throws NullPointerException.
        DrbgFactory factory = factories.get(algorithm.toUpperCase());

        if (factory == null)
            throw new NoSuchAlgorithmException("Algorithm is not a valid DRBG");

        try {
            // Each call creates a new engine. A SecurityException from construction becomes
            // NoSuchAlgorithmException with its message, while other runtime exceptions pass
            // through unchanged.
            nz.d drbg = factory.create(state, spec, devices);
            // The provider is built from the same state and devices as the engine.
            return new SecureRandomEx(drbg, JceSupport.newProvider(state, devices));
        } catch (SecurityException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }
    
    /**
     * Set parameters of 'SecureRandomEx' object instantiation.
     *
     * @param params
     *        DRBG parameters
     * @exception IllegalArgumentException
     *        If 'params' has invalid values
     */
    public void setOperationalParameters(AlgorithmParameterSpec params)
        throws IllegalArgumentException {
        // Exceptions from invalid values come from the engine itself.
        drbg.a(params);
    }
    
    /**
     * Reseed the SecureRandomEx instance.
     */
    public void autoseed() {
        drbg.c();
    }

    /**
     * Run the self test of the session DRBG.
     */
    public void selfTest() {
        drbg.b();
    }
    
    /**
     * Besides the sized names there are three aliases, each sharing a class with one sized entry.
     * Which size each alias picks differs by family.
     */
    private static Map<String, DrbgFactory> createFactories() {
        Map<String, DrbgFactory> map = new HashMap<String, DrbgFactory>();

        map.put("HMACDRBG256", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.l(state, params, devices);
                    }
                });

        map.put("HMACDRBG128", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.j(state, params, devices);
                    }
                });

        map.put("HMACDRBG192", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.k(state, params, devices);
                    }
                });

        // The alias uses the same class as HMACDRBG256.
        map.put("HMACDRBG", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.l(state, params, devices);
                    }
                });

        map.put("HASHDRBG256", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.i(state, params, devices);
                    }
                });

        map.put("HASHDRBG128", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.g(state, params, devices);
                    }
                });

        map.put("HASHDRBG192", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.h(state, params, devices);
                    }
                });

        // This alias maps to the 128 variant, unlike HMACDRBG, which maps to 256.
        map.put("HASHDRBG", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.g(state, params, devices);
                    }
                });            

        map.put("CTRDRBG256", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.c(state, params, devices);
                    }
                });

        map.put("CTRDRBG128", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.a(state, params, devices);
                    }
                });

        map.put("CTRDRBG192", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.b(state, params, devices);
                    }
                });

        // The CTRDRBG alias uses the same class as CTRDRBG128.
        map.put("CTRDRBG", new DrbgFactory() {
                    @Override
                    public nz.d create(FipsContext state, AlgorithmParameterSpec params,
                            List<Device> devices) {
                        return new nz.a(state, params, devices);
                    }
                });
        return map;
    }
}
