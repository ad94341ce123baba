/*
 * Wraps native RC2 with an 8-byte block and adds the effective key bits parameter. On each init it
 * reads that parameter and checks it. It then creates the native object if none exists, pushes the
 * value to native code and runs the base initialization, keeping the value for later reInit calls.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.SecretKeyImpl;

public final class RC2Cipher extends AbstractModeCipher
{
	private static final int BLOCK_SIZE = 8;

	private static final int MIN_KEY_BITS = 1;
	private static final int MAX_KEY_BITS = 1024;
	private static final int DEFAULT_KEY_BITS = 128;

	/**
	 * Starts at 128, the same as the default for an absent parameter, so a keyless call that gives
	 * no parameter matches it.
	 */
	private int effectiveKeyBits = DEFAULT_KEY_BITS;

	public RC2Cipher(CryptoModuleImpl module, String transformation, Mode mode, int keySize, Padding padSpec,
	        PbeScheme pbeScheme, String pbeDigest, int algorithmId)
	{
		super(module, transformation, "RC2", mode, keySize, padSpec, pbeScheme, pbeDigest, algorithmId);
	}

	@Override
	public int getBlockSize()
	{
		return BLOCK_SIZE;
	}

	@Override
	String getCipherName(int keySize)
	{
		if (mode == PbeScheme.PKCS5) {
			return "RC2-" + this.keySize;
		}
		return "RC2";
	}

	@Override
	void initNativeCipher(SecretKeyImpl key, AlgInputParams params, byte[] iv)
	{
		// An absent parameter means 128 bits.
		int effectiveKeyBits = AlgParamUtil.getIntParam(params, "effectiveKeyBits", DEFAULT_KEY_BITS);

		if (effectiveKeyBits < MIN_KEY_BITS || effectiveKeyBits > MAX_KEY_BITS) {
			throw new InvalidAlgorithmParameterException(
			        "Invalid effective key bits parameter. This parameter must be in the range 1..1024");
		}

		// A null key marks a reInit, and the value must equal the stored one: 64 after 64 passes,
		// but 40 after 64 throws.
		if (key == null && effectiveKeyBits != this.effectiveKeyBits) {
			throw new InvalidAlgorithmParameterException(
			        "Invalid effective key bits parameter. Native RC2 requires that the effective key bits not change "
			                + "when reInit is used.");
		}

		// Builds the native object on demand so that the following native call has a handle.
		if (isHandleNull()) {
			createCipher();
		}

		setEffectiveKeyBits(effectiveKeyBits);

		super.initNativeCipher(key, params, iv);

		// Remembered so that a reInit without a key can reject a changed value.
		this.effectiveKeyBits = effectiveKeyBits;
	}

	private native void setEffectiveKeyBits(int effectiveKeyBits) throws CCMEException;
}
