/*
 * Exposes native random generators as a SecureRandom: an entropy or platform source for "RNG", a
 * FIPS 186 generator, or an HMAC DRBG whose strength and digest come from the transformation. The
 * constructor parses the name into a native algorithm id and builds the native object. After
 * clearSensitiveData, the seeding, generating, self-test and copy calls rebuild the native object
 * from algId before acting, while personalization, prediction resistance and the paramsSet guard
 * stay reset. Most methods synchronize on the instance, and newInstance builds a separate copy
 * with the same configuration and parameters.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;

import java.util.Arrays;

public class SecureRandomImpl extends CCMECryptoObject implements SecureRandom
{
	private static final String RANDOM_PREFIX = "RANDOM_";
	private static final String FIPS186_NAME = "RANDOM_FIPS186";
	private static final String HMAC_PREFIX = "RANDOM_HMAC_";
	private static final String ENTROPY_NAME = "RANDOM_ENTROPY";
	private static final String RANDOM_NAME = "RANDOM";

	private static final String SELF_TEST_FAILED_MSG = "This DRBG failed a self-test. No more pseudorandom bytes can"
	        + " be generated.";
	private static final String STRENGTH_MSG = "Strength not supported.";
	private static final String INVALID_DIGEST_MSG = "Invalid digest";

	/**
	 * Native algorithm name, such as "RANDOM_HMAC_SHA256"; it also decides whether the parameter
	 * setters do anything.
	 */
	String algorithmName;
	/**
	 * Instantiated strength in bits; it stays 0 for the RNG and FIPS186 forms, which skip
	 * configureStrength.
	 */
	int securityStrength;
	String digestName;
	/**
	 * The personalization string last applied; newInstance applies it to the copy, and a clear
	 * zeroes it.
	 */
	byte[] personalization;
	int algId;
	/**
	 * Native prediction resistance value, or UNSET (-1) until setOperationalParameters receives
	 * one.
	 */
	int predictionResistance = UNSET;
	/**
	 * True once a personalization string has been applied; it blocks a second one until
	 * clearSensitiveData.
	 */
	boolean paramsSet;

	static final int UNSET = -1;

	public SecureRandomImpl(CryptoModuleImpl module, String transformation)
	{
		super(module);

		parseAlgorithm(transformation);

		algId = CCMEAlgorithmIdentifier.getAlgId(this.algorithmName);

		createObject(module.getCryptoContext(), module.getConfigBytes(), algId);
		if (CryptoEventListenerHolder.hasListener()) {
			CryptoEventListenerHolder.getListener().objectCreated(
			        new NativeCryptoObjectEvent("Native", "Random", transformation, getImplementationName()));
		}
	}

	/**
	 * Bare constructor for newInstance that skips parsing, native creation and the listener event;
	 * the caller fills in every field.
	 */
	private SecureRandomImpl(CryptoModuleImpl module)
	{
		super(module);
	}

	@Override
	public synchronized void clearSensitiveData()
	{
		if (personalization != null) {
			Arrays.fill(personalization, (byte) 0);
			personalization = null;
		}
		predictionResistance = UNSET;
		paramsSet = false;
		super.clearSensitiveData();
	}

	@Override
	public synchronized void autoseed()
	{
		if (isSensitiveDataCleared()) {
			// The rebuild uses algId alone, and earlier seeding is not replayed.
			recreateObject();
		}
		autoseedNative();
	}

	@Override
	public synchronized void setSeed(byte[] seed)
	{
		if (isSensitiveDataCleared()) {
			recreateObject();
		}
		// A null or empty seed is ignored, but only after the rebuild check has run.
		if ((seed == null) || (seed.length == 0)) {
			return;
		}
		setSeedNative(seed);
	}

	@Override
	public void nextBytes(byte[] bytes)
	{
		if (isSensitiveDataCleared()) {
			recreateObject();
		}
		// The null check comes after the rebuild, so even a rejected call rebuilds a cleared
		// object.
		if (bytes == null) {
			throw new IllegalArgumentException("null byte array");
		}
		// Delegates to the synchronized overload, which checks the cleared state again.
		nextBytes(bytes, 0, bytes.length);
	}

	@Override
	public synchronized void nextBytes(byte[] bytes, int offset, int length)
	{
		if (isSensitiveDataCleared()) {
			recreateObject();
		}

		try {
			nextBytesNative(bytes, offset, length);
		} catch (CCMEException e) {
			// Native error 10001 is reported as SecurityException; other errors propagate.
			if (e.getErrorCode() == 10001) {
				throw new SecurityException("Maximum request size exceeded");
			}
			throw e;
		}
	}

	@Override
	public synchronized void selfTest() throws SecurityException
	{
		if (isSensitiveDataCleared()) {
			recreateObject();
		}

		try {
			selfTestNative();
		} catch (CCMEException e) {
			// Any native failure maps to one fixed message, and the original exception is not
			// attached.
			throw new SecurityException(SELF_TEST_FAILED_MSG);
		}
	}

	@Override
	public synchronized void setAlgorithmParams(AlgorithmParams params) throws InvalidAlgorithmParameterException
	{
		// FIPS186 ignores parameters entirely and never sets paramsSet.
		if (algorithmName.equals(FIPS186_NAME)) {
			return;
		}

		if (isSensitiveDataCleared()) {
			recreateObject();
		}

		if (paramsSet) {
			throw new SecurityException("Algorithm parameters have already been set.");
		}

		// Null params are allowed and change nothing.
		if (params != null && !(params instanceof AlgInputParams)) {
			throw new InvalidAlgorithmParameterException("Invalid algorithm parameters.");
		}

		if (params != null) {
			byte[] personalization = AlgParamUtil.getBytesParamCopy((AlgInputParams) params, "personalizationString",
			        null);
			// paramsSet becomes true only when a personalization string is present, so calls
			// without one can be repeated.
			if (personalization != null) {
				this.personalization = personalization;
				setAlgorithmParams(this.personalization);
				paramsSet = true;
			}
		}
	}

	@Override
	public synchronized void setOperationalParameters(AlgorithmParams params) throws InvalidAlgorithmParameterException
	{
		if (algorithmName.equals(FIPS186_NAME)) {
			return;
		}

		if (isSensitiveDataCleared()) {
			recreateObject();
		}

		if (params == null || !(params instanceof AlgInputParams)) {
			throw new InvalidAlgorithmParameterException("Invalid operational parameters.");
		}

		AlgInputParams inputs = (AlgInputParams) params;
		// The requested strength must satisfy 0 < ss <= securityStrength: with 128 instantiated,
		// 112 passes and 192 throws.
		int ss = AlgParamUtil.requireIntParam(inputs, "securityStrength");
		if (ss > securityStrength) {
			throw new InvalidAlgorithmParameterException(
			        "Requested Security Strength too large for instantiated algorithm: " + ss + " (>"
			                + securityStrength + ").");
		}
		if (ss <= 0) {
			throw new InvalidAlgorithmParameterException("Requested Security Strength must be positive.");
		}

		byte[] additionalInput = (byte[]) inputs.get("additionalInput");

		Integer pr = (Integer) inputs.get("predictionResistance");

		// The value is stored, so a later call that carries only additionalInput reuses it, or
		// passes UNSET (-1) if none was ever given.
		if (pr != null) {
			predictionResistance = toNativeResistance(pr.intValue());
		}

		// With neither input present, nothing reaches native code.
		if (additionalInput != null || pr != null) {
			setOperationalParams(additionalInput, predictionResistance);
		}
	}

	@Override
	public SecureRandom newInstance()
	{
		if (isSensitiveDataCleared()) {
			recreateObject();
		}

		// The copy gets its own native object through recreateObject, and personalization and
		// prediction resistance are then replayed on it; no seed is copied.
		SecureRandomImpl copy = new SecureRandomImpl(cryptoModule);

		copy.algorithmName = algorithmName;
		copy.algId = algId;
		copy.securityStrength = securityStrength;
		copy.digestName = digestName;
		copy.paramsSet = paramsSet;
		if (personalization != null) {
			// Cloned so that clearing one instance does not zero the other's personalization.
			copy.personalization = personalization.clone();
		}
		copy.predictionResistance = predictionResistance;
		copy.recreateObject();

		if (copy.personalization != null) {
			copy.setAlgorithmParams(copy.personalization);
		}
		if (copy.predictionResistance != UNSET) {
			copy.setOperationalParams(null, copy.predictionResistance);
		}

		return copy;
	}

	private void parseAlgorithm(String transformation)
	{
		// For example, "HMACDRBG/256/SHA512" gives strength 256 and the name RANDOM_HMAC_SHA512,
		// while plain "HMACDRBG" gives 128 and RANDOM_HMAC_SHA1.
		String[] comps = transformation.split("/");
		if ("RNG".equalsIgnoreCase(comps[0])) {
			// The RNG form picks the plain native source when isPKCS11Object reports true and the
			// entropy source otherwise.
			if (isPKCS11Object()) {
				algorithmName = RANDOM_NAME;
			} else {
				algorithmName = ENTROPY_NAME;
			}
		} else if ("FIPS186Random".equalsIgnoreCase(comps[0])) {
			algorithmName = FIPS186_NAME;
		} else {
			// Strength and digest are parsed for every other name, so a non-numeric strength
			// throws NumberFormatException before the name is checked; the digest is upper-cased
			// first.
			configureStrength(comps.length > 1 ? comps[1] : null, comps.length > 2 ? comps[2].toUpperCase() : null);
			if ("HMACDRBG".equalsIgnoreCase(comps[0])) {
				if (securityStrength > 256) {
					throw new NoSuchAlgorithmException(STRENGTH_MSG);
				}
				algorithmName = HMAC_PREFIX + digestName;
			}
		}

		// Any first component other than RNG, FIPS186Random or HMACDRBG leaves the name null and
		// ends here.
		if (algorithmName == null) {
			throw new NoSuchAlgorithmException(comps[0]);
		}
	}

	private void configureStrength(String strength, String digest)
	{
		// Strength defaults to 128 bits.
		securityStrength = (strength != null) ? Integer.parseInt(strength) : 128;

		if (digest == null) {
			switch (securityStrength) {
				case 128:
					digestName = "SHA1";
					break;
				case 192:
					digestName = "SHA224";
					break;
				case 256:
					digestName = "SHA256";
					break;
				default:
					// Other strengths, such as 112, fall back to SHA256.
					digestName = "SHA256";
			}
		} else {

			// The digest arrives upper-cased, so this admits any SHA-prefixed name or NODIGEST.
			if (!digest.startsWith("SHA") && !"NoDigest".equalsIgnoreCase(digest)) {
				throw new NoSuchAlgorithmException(INVALID_DIGEST_MSG);
			}

			// Above 192 bits, SHA1 and SHA224 are refused; from 129 to 192, only SHA1 is. So 256
			// with SHA224 throws, while 192 with SHA224 passes.
			if (securityStrength > 192) {
				if ("SHA1".equalsIgnoreCase(digest) || "SHA224".equalsIgnoreCase(digest)) {
					throw new NoSuchAlgorithmException(INVALID_DIGEST_MSG);
				}
			} else if (securityStrength > 128) {
				if ("SHA1".equalsIgnoreCase(digest)) {
					throw new NoSuchAlgorithmException(INVALID_DIGEST_MSG);
				}
			}
			digestName = digest;
		}
	}

	private int toNativeResistance(int predictionResistance)
	{
		// Maps the caller's 0, 1 and 2 to the native values 1, 0 and 16; any other value is
		// rejected.
		switch (predictionResistance) {
			case 0:
				return 1;

			case 1:
				return 0;

			case 2:
				return 16;

			default:
				throw new InvalidAlgorithmParameterException(
				        "Invalid prediction resistance value: " + predictionResistance);
		}
	}

	// ================= Native methods =================
	private native void createObject(CCMECryptoContext context, byte[] config, int algId);

	private void recreateObject()
	{
		// Uses only algId, so parameters must be applied again separately, as newInstance does.
		createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), algId);
	}

	private native void autoseedNative();

	private native void setSeedNative(byte[] seed);

	public native void nextBytesNative(byte[] bytes, int offset, int length);

	private native void setAlgorithmParams(byte[] ai);

	private native void setOperationalParams(byte[] additionalInput, int pr);

	private native void selfTestNative();
}
