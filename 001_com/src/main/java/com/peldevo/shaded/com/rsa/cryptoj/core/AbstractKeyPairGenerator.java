/*
 * Adapts a module key pair generator to the JCA KeyPairGenerator API. The constructor picks a
 * CryptoModule: the one given, or else the first device module that can build a generator for the
 * algorithm. That module's generator is kept as the delegate. Each initialize form turns its input
 * into AlgorithmParams through the subclass's generateParams hooks, builds a SecureRandom with
 * RandomFactory, and initializes the delegate with both. generateKeyPair runs a size-0 initialize
 * if no initialize has succeeded, then wraps the delegate's keys with KeyAdapterFactory using the
 * subclass's algorithmName and the chosen module.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.DeviceKeyPairGenerator;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyAttribute;
import com.peldevo.shaded.com.rsa.jsafe.provider.PKCS11KeyGenParamSpec;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Iterator;
import java.util.List;

	@SuppressWarnings("serial")
	public abstract class AbstractKeyPairGenerator extends KeyPairGenerator implements Serializable {
		/**
		 * Set only after the delegate has accepted its parameters; generateKeyPair reads it to
		 * decide whether a default initialize is needed.
		 */
		boolean initialized;
		FipsContext provider;
		CryptoModule module;
		com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator delegate;
		/**
		 * Kept from the last initialize so generateKeyPair can pass the same random to
		 * RandomWrappers.prepare before generating.
		 */
		SecureRandom random;

		static final String notValidParamsMessage = "Parameters not valid for key generation algorithm.";

		abstract String algorithmName();

		protected AbstractKeyPairGenerator(final String algorithm, final FipsContext provider,
				final List<Device> devices, final CryptoModule module) {
			super(algorithm);
			this.provider = provider;
			if (module != null)
			{
				this.module = module;
				// An explicit module wins over the device list, and any NoSuchAlgorithmException
				// from it is not caught here.
				this.delegate = this.module.newKeyPairGenerator(algorithm);
			} else {
				if (devices != null)
				{
					// Devices are tried in list order; a device whose module cannot be located or
					// lacks the algorithm is skipped, and the first one that works ends the
					// constructor.
					for (Device device : devices)
					{
						try {
							this.module = ModuleLocator.getModule(provider, device);
							delegate = this.module.newKeyPairGenerator(algorithm);
							return;
						} catch (NoSuchAlgorithmException e) {}
						catch (DeviceException e) {}
					}
					// Reached when every device failed, which includes an empty list.
					throw new NoSuchAlgorithmException("Algorithm not supported on any devices");
				}
			}
		}

		/** {@inheritDoc} */
		@Override
		public void initialize(final int keysize) {
			initialize(keysize, null);
		}

		/** {@inheritDoc} */
		@Override
		public void initialize(final int keysize, final java.security.SecureRandom random) {
			SecureRandom rand = RandomFactory.create(random, provider);
			AlgorithmParams params = generateParams(keysize, rand);
			try {
				this.random = rand;
				delegate.initialize(params, rand);
			} catch (com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException e){
				// The module's checked parameter failure becomes an unchecked SecurityException
				// because this JCA overload declares no checked exception.
				throw new SecurityException(e.getMessage());
			}
			initialized = true;
		}
		
		/** {@inheritDoc} */
		@Override
		public void initialize(AlgorithmParameterSpec params, final java.security.SecureRandom random)
				throws java.security.InvalidAlgorithmParameterException {
			
			List<PKCS11KeyAttribute> keyAttributes = null;

			// A CipherParamsSpec only wipes the delegate's sensitive data; it neither initializes
			// the delegate nor changes the initialized flag.
			if ((params instanceof CipherParamsSpec) == true) {
				clearSensitiveData();
				return;
			}
			
			// A PKCS11KeyGenParamSpec is unwrapped: its attributes are kept and its inner spec
			// replaces params; with no inner spec, the size-based path runs with its key strength
			// and the attributes are applied afterwards.
			if (params instanceof PKCS11KeyGenParamSpec) {
				PKCS11KeyGenParamSpec pkcs11Spec = (PKCS11KeyGenParamSpec)params;
				keyAttributes = pkcs11Spec.getKeyAttributes();
				params = pkcs11Spec.getKeySpec();
				if (params == null) {
					initialize(pkcs11Spec.getKeyStrength(), random);
					applyAttributes(keyAttributes);
					return;
				}
			}
			
			SecureRandom rand = RandomFactory.create(random, provider);
			AlgorithmParams algParams = generateParams(params);
			try {
				this.random = rand;
				delegate.initialize(algParams, rand);
				// Attributes are set only after the delegate has accepted the parameters, and they
				// are set inside the try block.
				applyAttributes(keyAttributes);
			} catch (InvalidAlgorithmParameterException e) {
				throw new java.security.InvalidAlgorithmParameterException(e.getMessage());
			}
			this.initialized = true;
		}

		private void applyAttributes(List<PKCS11KeyAttribute> keyAttributes) {
			if (keyAttributes != null) {
				// Any non-null attribute list requires the delegate to be a
				// DeviceKeyPairGenerator; any other delegate makes this cast throw
				// ClassCastException.
				DeviceKeyPairGenerator deviceGenerator = (DeviceKeyPairGenerator)delegate;
				for (Iterator<PKCS11KeyAttribute> iter = keyAttributes.iterator(); iter.hasNext();) {
					PKCS11KeyAttribute current = iter.next();
					deviceGenerator.setAttribute(current.getAttributeId(), current.getValue());
				}
			}
		}
		
		abstract AlgorithmParams generateParams(AlgorithmParameterSpec params)
			throws java.security.InvalidAlgorithmParameterException;
		
		abstract AlgorithmParams generateParams(int keySize, SecureRandom random);

	    /** {@inheritDoc} */
	    @Override
	    public KeyPair generateKeyPair() {
	    	if (initialized == false) {
	    		// Size 0 lets the subclass pick its default, for example 1024-bit PQG parameters
	    		// for DSA or curve P192 for EC.
	    		initialize(0);
	    	}
	    	
	    	RandomWrappers.prepare(random);
	    	com.peldevo.shaded.com.rsa.crypto.KeyPair keyPair = delegate.generate();
	    	return new KeyPair(
	    			KeyAdapterFactory.forPublicKey(algorithmName(), keyPair.getPublic(), module),
	    			KeyAdapterFactory.forPrivateKey(algorithmName(), keyPair.getPrivate(), module));
	    }

		void clearSensitiveData() { delegate.clearSensitiveData();}
	}
