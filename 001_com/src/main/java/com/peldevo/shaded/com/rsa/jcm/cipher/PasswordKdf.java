/*
 * Turns a PasswordKey into a SecretKey by handing the password and a requested bit length to a
 * PbeKeyBase engine and wrapping the first key it returns. generate passes the parameters to the
 * engine before checking that they are AlgInputParams, then reads the length from the keyBits
 * entry. clone replaces the copy's engine with the result of ArrayCopier.copy, and
 * clearSensitiveData hands the engine to SensitiveDataClearer.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Key derivation function that derives a secret key from a password key.
 */
public class PasswordKdf extends AbstractCryptoService implements KDF {
	private PbeKeyBase kdfEngine;

	public PasswordKdf(final CryptoContext2 ctx, final PbeKeyBase keyEngine) {
		super(ctx);
		this.kdfEngine = keyEngine;
	}

	public SecretKey generate(final Key key, final AlgorithmParams params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (!(key instanceof PasswordKey)) {
			throw new InvalidKeyException("Key invalid for algorithm. Expected PasswordKey.");
		}

        kdfEngine.setAlgorithmParams(params);

		if (!(params instanceof AlgInputParams)) {
            throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
		}

		final AlgInputParams algParams = (AlgInputParams) params;
		final int keyBits = AlgParamUtil.requireInt(algParams, "keyBits");
		// deriveKeys is called with null first and 0 last; only keys[0] is used, wrapped over its
		// full length.
		final byte[][] keys = kdfEngine.deriveKeys(null, ((PasswordKey) key).getPassword(), keyBits, 0);
		return new SecretKeyImpl2(module, keys[0], 0, keys[0].length);
	}

	/**
	 * Clear all sensitive data which might remain in this JCM object.
	 */
	public void clearSensitiveData() {
		SensitiveDataClearer.clear(kdfEngine);
	}

	@Override
	public Object clone() {
		final PasswordKdf copy = (PasswordKdf) super.clone();
		copy.kdfEngine = (PbeKeyBase) ArrayCopier.copy(kdfEngine);
		return copy;
	}
}
