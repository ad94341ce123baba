/*
 * Implements the JCA KeyGeneratorSpi for symmetric keys on top of a module KeyGenerator chosen at
 * construction: the given module, or the first device module that offers the algorithm. Each
 * subclass fixes an algorithm name and a default size, and may override validateKeySize to accept
 * other sizes or to map aliases to a stored size. initWithSize records the validated size and a
 * SecureRandom, and engineGenerateKey passes both to the module generator and wraps the result. A
 * CipherParamsSpec acts as a reset signal that clears the random and wipes the generator, so the
 * next generate call initializes again at the default size. The SSS subclass instead requires an
 * SSSParameterSpec and returns shares as an SssSecretKey.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KeyGenerator;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SharedSecretKey;
import com.peldevo.shaded.com.rsa.jsafe.provider.SSSKeySpec;
import com.peldevo.shaded.com.rsa.jsafe.provider.SSSParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.RC2ParameterSpec;

	public abstract class SymmetricKeyGenerator extends KeyGeneratorSpi
	{
		private static final String illegalKeySizeMessage = "Illegal key size.";
		private final FipsContext config;
		/**
		 * The default size; under the base validateKeySize it is also the only size accepted.
		 */
		final int keySize;
		/**
		 * The size actually handed to the module generator, set by initWithSize; it can differ
		 * from keySize once a subclass widens or maps sizes.
		 */
		private int selectedKeySize;
		/**
		 * Null means no init has run since construction or the last reset; engineGenerateKey uses
		 * this to trigger a default init.
		 */
		private SecureRandom random;
		/**
		 * Assigned inside createGenerator, so it always names the module that produced the
		 * generator.
		 */
		CryptoModule module;
		final KeyGenerator generator;
		
		protected SymmetricKeyGenerator(final String algorithm, final int keySize, final FipsContext config, final List<Device> devices, final CryptoModule module)
		{
			this.config = config;
			this.keySize = keySize;
			this.generator = createGenerator(algorithm, config, devices, module);
		}
	
		private KeyGenerator createGenerator(final String algorithm, final FipsContext config,
				final List<Device> devices, final CryptoModule module) {
			if (module != null)
			{
				this.module = module;
				// A given module wins and the device list is not consulted.
				return module.newKeyGenerator(algorithm);
			}
			else
			{
				// Devices are tried in order, and the module field is assigned only after that
				// device's generator exists, so the module and the generator always match.
				for (Device device : devices)
				{
					try{
						CryptoModule candidate = ModuleLocator.getModule(config, device);
						KeyGenerator candidateGenerator = candidate.newKeyGenerator(algorithm);
						this.module = candidate;
						return candidateGenerator;
					} catch (NoSuchAlgorithmException e){
					} catch (DeviceException e){
					}
				}
			}
			throw new SecurityException("Algorithm not supported" + algorithm);
		}
	
		@Override
		public void engineInit(final java.security.SecureRandom random) {
			initWithSize(keySize, random);
		}

		@Override
		public void engineInit(final int keysize,
				final java.security.SecureRandom random) throws InvalidParameterException {
			initWithSize(keysize, random);
		}

		void initWithSize(final int keysize, final java.security.SecureRandom random) {
			// Validation runs first, so a rejected size throws before either field changes.
			selectedKeySize = validateKeySize(keysize);
			this.random = RandomFactory.create(random, config);
		}
	
		int validateKeySize(final int keysize) {
			// The base rule requires an exact match; for example, Hmac256KeyGenerator accepts only
			// 256.
			if (this.keySize != keysize) {
				throw new InvalidParameterException(illegalKeySizeMessage + " expected " + this.keySize + " actual " + keysize);
			} else {
				return this.keySize;
			}
		}

		@Override
		public void engineInit(final AlgorithmParameterSpec params, final java.security.SecureRandom random)
				throws InvalidAlgorithmParameterException {
			// CipherParamsSpec is the only spec accepted here, and it resets the generator instead
			// of initializing it.
			if (params instanceof CipherParamsSpec) {
				reset();
			} else {
				throw new InvalidAlgorithmParameterException("Initialization with AlgorithmParameterSpec is inappropriate for this key generator.");

			}
		}

		@Override
		public SecretKey engineGenerateKey() 
		{			
			if (random == null)
			{
				// Lazy default init: engineInit(null) calls initWithSize with the default keySize.
				engineInit(null);
			}

			// The random is prepared right before each generate call, whether it came from an
			// explicit init or from the lazy default init.
			RandomWrappers.prepare(random);
			
			return wrapKey(generator.generate(selectedKeySize, random));
		}

		SecretKey wrapKey(com.peldevo.shaded.com.rsa.crypto.SecretKey key) {
			// Keys from a PKCS11 module keep their algorithm name in a PKCS11SecretKey. All others
			// become NativeSecretKey.
			if (PKCS11KeyUtil.isPKCS11Module(module))
			{
				return new PKCS11SecretKey(key, key.getAlg());
			} else {
				return new NativeSecretKey(key);
			}
		}

		void reset() {
			// Clearing the random makes the next engineGenerateKey initialize again at the default
			// size, which discards any size chosen earlier.
			random = null;
			Wiper.wipe(generator);
		}
		
	    public static class Rc5KeyGenerator extends SymmetricKeyGenerator {
			public Rc5KeyGenerator(final FipsContext config, final List<Device> devices) {
				super("RC5", 128, config, devices, null);
			}
	
			/**
			 * Any size from 0 to 2040 inclusive is accepted and used as given; 128 is used only
			 * when no size is supplied.
			 */
			@Override
			int validateKeySize(final int size) {
				if (size < 0 || size > 2040)
				{
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " + size);
				}
				else
				{
					return size;
				}
			}
		}
	
	    public static class Rc4KeyGenerator extends SymmetricKeyGenerator {
			public Rc4KeyGenerator(final FipsContext config, final List<Device> devices) {
				super("RC4", 128, config, devices, null);
			}
	
			@Override
			int validateKeySize(final int size) {
				// Any size from 1 to 2048 inclusive is accepted and used as given.
				if (size < 1 || size > 2048)
				{
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " + size);
				}
				else
				{
					return size;
				}
			}
		}
	
	    public static class Rc2KeyGenerator extends SymmetricKeyGenerator {
			public Rc2KeyGenerator(final FipsContext config, final List<Device> devices) {
				super("RC2", 128, config, devices, null);
			}
	
			@Override
			int validateKeySize(final int size) {
				// Any size from 1 to 1024 inclusive is accepted and used as given.
				if (size < 1 || size > 1024)
				{
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " + size);
				}
				else
				{
					return size;
				}
			}
	
			@Override
			public void engineInit(final AlgorithmParameterSpec params, final java.security.SecureRandom random)
					throws InvalidAlgorithmParameterException {
				// This override replaces the base method entirely, so a CipherParamsSpec is
				// rejected here instead of resetting the generator.
				if (params instanceof RC2ParameterSpec == false) {
					throw new InvalidAlgorithmParameterException("RC2 initialization with " + params.getClass().getName() + " is not supported");
				}
	
				RC2ParameterSpec rc2Params = (RC2ParameterSpec)params;
				// The effective key bits become the key size; for example, a spec with 64
				// effective bits passes the 1 to 1024 check and selects 64.
				engineInit(rc2Params.getEffectiveKeyBits(), random);
			}
		}
		
	    public static class AesKeyGenerator extends SymmetricKeyGenerator {
			public AesKeyGenerator(final FipsContext config, final List<Device> devices, final CryptoModule module) {
				super("AES", 128, config, devices, module);
			}
	
			@Override
			int validateKeySize(final int size) {
				// Only these four sizes are accepted, each used as given; the default is 128.
				switch (size) {
				case 128:
				case 192:
				case 256:
				case 512:
					return size;
				default:
					throw new InvalidParameterException(illegalKeySizeMessage + " expected 128,192,256 or 512; actual " + size);
				}
			}
		}
	
	
	    public static class SssKeyGenerator extends SymmetricKeyGenerator {
	
			/**
			 * Set only by a successful SSSParameterSpec init and cleared by reset;
			 * engineGenerateKey refuses to run while it is false.
			 */
			private boolean initialized = false;
	
			/**
			 * Values kept from the spec so that wrapKey can build the SSSKeySpec and reset can
			 * wipe them.
			 */
			private int keyThreshold;
			private byte[] secret;
			private byte[][] xData;
			private String digest;
	
			public SssKeyGenerator(final FipsContext config, final List<Device> devices) {
				// Default size 0 would fail validateKeySize, but both size-only init paths are
				// disabled below, so the size always comes from an SSSParameterSpec.
				super("SSS", 0, config, devices, null);
			}
	
			/** {@inheritDoc} */
			@Override
			int validateKeySize(final int size) {
				if (size < 128 || size > 4096)
				{
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " + size);
				}
				else
				{
					return size;
				}
			}
	
			/** {@inheritDoc} */
			@Override
			public void engineInit(final java.security.SecureRandom random) {
				throw new UnsupportedOperationException("Algorithm parameters are required.");
			}
	
			/** {@inheritDoc} */
			@Override
			public void engineInit(final int keysize,
					final java.security.SecureRandom random) throws InvalidParameterException {
				throw new UnsupportedOperationException("Algorithm parameters are required.");
			}
			
			/** {@inheritDoc} */
			@Override
			public void engineInit(final AlgorithmParameterSpec params, final java.security.SecureRandom random)
					throws InvalidAlgorithmParameterException {
				if (params instanceof SSSParameterSpec) {
					SSSParameterSpec sssParams = (SSSParameterSpec)params;
					// The spec's size must lie between 128 and 4096; this call also sets the
					// random, which keeps the base lazy init from running later.
					initWithSize(sssParams.getKeySize(), random);
					AlgInputParams algParams = module.newAlgInputParams();
					keyThreshold = sssParams.getKeyThreshold();
					algParams.set("keyThreshold", keyThreshold);
					secret = sssParams.getSecret();
					algParams.set("secret", secret);
					xData = sssParams.getXData();
					algParams.set("xData", xData);
					digest = sssParams.getDigest();
					algParams.set("digest", digest);
					try {
						// The module generator receives the threshold, secret, x values and
						// digest, and its checked error is turned into the JCA checked exception.
						generator.initialize(algParams);
					} catch (com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException e) {
						throw new InvalidAlgorithmParameterException(e.getMessage());
					}
					// Set only after the module generator has accepted every value.
					initialized = true;
				} else {
					// Other specs go to the base method, where a CipherParamsSpec resets the
					// generator through the overridden reset and anything else is rejected.
					super.engineInit(params, random);
				}
			}
	
			/** {@inheritDoc} */
			@Override
			public SecretKey engineGenerateKey() {
				if (initialized == false) {
					throw new SecurityException("SSS key generator has not been initialized.");
				}
				try {
					// Module parameter and crypto exceptions from generation are rethrown as
					// SecurityException with the same message.
					return super.engineGenerateKey();
				} catch (com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException e) {
					throw new SecurityException(e.getMessage());
				} catch (CryptoException e) {
					throw new SecurityException(e.getMessage());
				}
			}
	
			/** {@inheritDoc} */
			@Override
			SecretKey wrapKey(com.peldevo.shaded.com.rsa.crypto.SecretKey generatedKey) {
				// The generated key must be a SharedSecretKey whose shared params are an
				// AlgInputParams holding modulus, yData and digestData entries.
				SharedSecretKey ssKey = (SharedSecretKey)generatedKey;
				AlgInputParams algParams = (AlgInputParams)(ssKey.getSharedParams());
				byte[] modulus = (byte[])algParams.get("modulus");
				byte[][] yData = (byte[][])algParams.get("yData");
				byte[] digestData = (byte[])algParams.get("digestData");
				
				// The threshold, x values and digest come from the stored init state, not from the
				// generated key.
				SssSecretKey key = new SssSecretKey(new SSSKeySpec(keyThreshold, modulus, xData, yData, digest, digestData));
	
				// The generated key is cleared only after the SssSecretKey has been built from the
				// extracted values.
				ssKey.clearSensitiveData();
				
				Wiper.wipe(yData);
				Wiper.wipe(modulus);
				
				return key;
			}
	
			/** {@inheritDoc} */
			@Override
			void reset() {
				// The base reset clears the random and wipes the generator, and the SSS state is
				// then zeroed so engineGenerateKey fails until the next SSSParameterSpec init.
				super.reset();
				initialized = false;
				keyThreshold = 0;
				Wiper.wipe(secret);
				secret = null;
				Wiper.wipe(xData);
				xData = null;
				digest = null;
			}
		}
		
		static public class Hmac512KeyGenerator extends SymmetricKeyGenerator {
			public Hmac512KeyGenerator(final FipsContext config, final List<Device> devices) {
				// The HMAC generators keep the base exact-match rule, so each accepts only its
				// fixed size.
				super("HMAC", 512, config, devices, null);
			}
		}

		static public class Hmac384KeyGenerator extends SymmetricKeyGenerator {
			public Hmac384KeyGenerator(final FipsContext config, final List<Device> devices) {
				super("HMAC", 384, config, devices, null);
			}
		}

		static public class Hmac256KeyGenerator extends SymmetricKeyGenerator {
			public Hmac256KeyGenerator(final FipsContext config, final List<Device> devices) {
				super("HMAC", 256, config, devices, null);
			}
		}

		static public class Hmac224KeyGenerator extends SymmetricKeyGenerator {
			public Hmac224KeyGenerator(final FipsContext config, final List<Device> devices) {
				super("HMAC", 224, config, devices, null);
			}
		}

		static public class Hmac160KeyGenerator extends SymmetricKeyGenerator {
			public Hmac160KeyGenerator(final FipsContext config, final List<Device> devices, final CryptoModule module) {
				super("HMAC", 160, config, devices, module);
			}
		}

		static public class Hmac128KeyGenerator extends SymmetricKeyGenerator {
			public Hmac128KeyGenerator(final FipsContext config, final List<Device> devices, final CryptoModule module) {
				super("HMAC", 128, config, devices, module);
			}
		}
		
		public static class DesxKeyGenerator extends SymmetricKeyGenerator
		{
			public DesxKeyGenerator(final FipsContext config, final List<Device> devices) {
				super("DESX", 192, config, devices, null);
			}

			@Override
			int validateKeySize(final int size) {
				// Both 120 and 192 are accepted, and either one returns the stored size of 192.
				if (size != 192 && size != 120)
				{
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " + size);
				}
				else
				{
					return keySize;
				}
			}
		}

	    public static class DesedeKeyGenerator extends SymmetricKeyGenerator {
			public DesedeKeyGenerator(final FipsContext config, final List<Device> devices) {
				super("DESede", 192, config, devices, null);
			}
	
			@Override
			int validateKeySize(final int size) {
				// Aliases map to stored sizes: 56 gives 64, 112 gives 128, and 168 or 192 give the
				// default 192; for example, init(112) sets selectedKeySize to 128.
				switch(size) {
				case 64:
				case 56:
					return 64;
				case 128:
				case 112:
					return 128;
				case 192:
				case 168:
					return keySize;
				default:
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " +size);
				}
			}
		}
		
		public static class DesKeyGenerator extends SymmetricKeyGenerator
		{
			public DesKeyGenerator(final FipsContext config, final List<Device> devices){
				super("DES", 64, config, devices, null);
			}
	
			/** {@inheritDoc} */
	        @Override
			int validateKeySize(final int size) {
				// Both 56 and 64 map to 64; any other size is rejected.
				switch(size) {
				case 64:
				case 56:
					return 64;
				default:
					throw new InvalidParameterException(illegalKeySizeMessage + " actual " +size);
				}
			}
		}
	}
