/*
 * Supplies DSA parameters to the shared key pair generator. A DSAParameterSpec becomes module DSA
 * params, and its seed and counter are carried over when the spec also holds generation data. A
 * key size is served from PqgParamsLookup, or else freshly generated with the module's PQG
 * parameter generator. The nested Pkcs11 variant has no module at construction. It builds one on
 * each initialize call from the session spec in a PKCS11KeyGenSpec, replacing the module and
 * delegate before handing off to the base initialize. Its generateKeyPair refuses to run until
 * that initialize has succeeded.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgParamGenerator;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11CloseSessionParameterSpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyGenSpec;
import com.peldevo.shaded.com.rsa.jsafe.security.spec.DSADomainParameterGenerationSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.util.List;

	public class DsaKeyPairGenerator extends AbstractKeyPairGenerator
	{
		@Override
		String algorithmName() {
			return "DSA";
		}

		public DsaKeyPairGenerator(final FipsContext config, final List<Device> devices, final CryptoModule module) {
			super("DSA", config, devices, module);
		}

		/** {@inheritDoc} */
		@Override
		AlgorithmParams generateParams(final AlgorithmParameterSpec params)
				throws InvalidAlgorithmParameterException {
			// Only a DSAParameterSpec or a subtype is accepted; any other type, and null, is
			// rejected.
			if (params instanceof DSAParameterSpec == false)
			{
				throw new InvalidAlgorithmParameterException(notValidParamsMessage);
			}
			DSAParameterSpec dsaParams = (DSAParameterSpec)params;
			BigInteger p = dsaParams.getP();
			BigInteger q = dsaParams.getQ();
			BigInteger g = dsaParams.getG();
			
			// All three values are required, so a spec missing any one of them is rejected before
			// the module is called.
			if (p == null || q == null || g == null)
			{
				throw new InvalidAlgorithmParameterException("DSA p,q and g must be specified.");
			}
			
			// These defaults (no seed, counter 0, no hash name) are passed unchanged to
			// newDSAParams when the spec carries no generation data.
			byte[] seedBytes = null;
			int counter = 0;
			String hmac = null;
			
			// A generation spec adds its seed and counter, and the hash name is then fixed to
			// SHA1.
			if (params instanceof DSADomainParameterGenerationSpec)
			{
				DSADomainParameterGenerationSpec dsaGenSpec = (DSADomainParameterGenerationSpec)params;
				seedBytes = dsaGenSpec.getSeedBytes();
				counter = dsaGenSpec.getCounter();
				hmac = "SHA1";
			}
			
			return module.getKeyBuilder().newDSAParams(
					BigIntegerConverter.toBytes(p),
					BigIntegerConverter.toBytes(q),
					BigIntegerConverter.toBytes(g),
					seedBytes,
					counter,
					hmac);
		}

		@Override
		AlgorithmParams generateParams(final int keySize, final SecureRandom random) {
			int size = keySize;
			// A zero or negative size becomes 1024; for example, the base generateKeyPair's
			// fallback initialize(0) ends up here with 1024.
			if (size <= 0) {
				size = 1024;
			}
			// Stored parameters for the size are preferred, and new generation runs only when the
			// lookup returns null.
			PQGParams pqgParams = PqgParamsLookup.findPqgParams(module.getKeyBuilder(), size);
			if (pqgParams != null)
			{
				return pqgParams;
			}
        	
        	try {
        		AlgParamGenerator generator = module.newAlgParamGenerator("PQG");
        		AlgInputParams inParams = module.newAlgInputParams();
        		inParams.set("primeLen", size);
        		generator.initGen(inParams, random);
        		return generator.generate();
        	} catch (CryptoException e) {
        		// The module's CryptoException is replaced by an unchecked
        		// InvalidParameterException, and its message is not kept.
        		throw new InvalidParameterException("Could not generate parameters for key generation.");
        	}
		}
		
		static public class Pkcs11 extends DsaKeyPairGenerator {
			private static final String NOT_INITIALIZED_MESSAGE = "PKCS11 is not initialized";

			public Pkcs11(final FipsContext config, final List<Device> devices) {
				// The devices argument is not passed on, so the module and delegate stay null
				// until a PKCS11KeyGenSpec initialize supplies them.
				super(config, null, null);
			}

			/** {@inheritDoc} */
			@Override
			public KeyPair generateKeyPair() {
	        	// The delegate exists only after a PKCS11 initialize, so the base class's default
	        	// initialize(0) fallback is blocked here.
	        	if (!initialized) {
	        		throw new SecurityException(NOT_INITIALIZED_MESSAGE);
	        	}
	        	return super.generateKeyPair();
	        }
	        
	        /** {@inheritDoc} */
	        @Override
	        public void initialize(final AlgorithmParameterSpec params, final java.security.SecureRandom random) throws java.security.InvalidAlgorithmParameterException {
	        	// A close-session spec returns without changing any state.
	        	if (params instanceof PKCS11CloseSessionParameterSpec) {
	        		if (initialized) {
	        		}
	        		return;
	        	}
	    		
	        	if ((params instanceof PKCS11KeyGenSpec) == false) {
	        		throw new java.security.InvalidAlgorithmParameterException(notValidParamsMessage);
	        	}
	        	
	        	PKCS11KeyGenSpec pkcs11Spec = (PKCS11KeyGenSpec)params;

	        	// Each call builds a fresh module and delegate from the session spec and replaces
	        	// the previous pair before any parameters are applied.
	        	module = PKCS11KeyUtil.createModule(provider, pkcs11Spec.getSessionSpec());
	    		// getAlgorithm returns the name given to the KeyPairGenerator constructor, which
	    		// is DSA here.
	    		delegate = module.newKeyPairGenerator(getAlgorithm());

	        	AlgorithmParameterSpec keySpec = pkcs11Spec.getKeySpec();
	        	int keyStrength = pkcs11Spec.getKeySize();
	        	
	        	// Three routes: a key spec builds params from the spec and the attributes; attributes
	        	// without a key spec build params for the key size; otherwise a plain size-based
	        	// initialize.
	        	if (keySpec != null)
	        	{
	        		super.initialize(
	        			PKCS11KeyUtil.keyGenParams(keySpec,
	        				pkcs11Spec.getPrivateKeyAttributes(),
	        				pkcs11Spec.getPublicKeyAttributes()),
	        			random);
	        	} else if (pkcs11Spec.getPrivateKeyAttributes() != null || pkcs11Spec.getPublicKeyAttributes() != null) {
	        		super.initialize(
	        			PKCS11KeyUtil.keyGenParamsForType(keyStrength,
	        				pkcs11Spec.getPrivateKeyAttributes(),
	        				pkcs11Spec.getPublicKeyAttributes()),
	        				random);
	        	} else {
	        		// With neither a key spec nor attributes, the plain size path runs; a zero or
	        		// negative strength then becomes 1024 in generateParams.
	        		super.initialize(keyStrength, random);
	        	}
	        }
		}
	}
