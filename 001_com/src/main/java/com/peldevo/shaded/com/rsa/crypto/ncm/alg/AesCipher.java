/*
 * Wraps native AES in the shared mode-cipher base, with a fixed 16-byte block and key sizes of
 * 128, 192 and 256 bits mapped to native algorithm names. The native object follows the key:
 * onKeySize frees and rebuilds it whenever a key of a new size arrives, and keeps it when the size
 * repeats.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;

public class AesCipher extends AbstractModeCipher
{
	static final int BLOCK_SIZE = 16;

	private static final String AES128_NAME = "AES_128";
	private static final String AES192_NAME = "AES_192";
	private static final String AES256_NAME = "AES_256";

	private static final int DEFAULT_KEY_BITS = 256;

	public AesCipher(CryptoModuleImpl module, String transformation, Mode mode, int keySize, Padding padSpec,
	        PbeScheme pbeScheme, String pbeDigest, int algorithmId)
	{
		super(module, transformation, "AES", mode, keySize, padSpec, pbeScheme, pbeDigest, algorithmId);
	}

	// Without a PBE scheme only support is checked here; the native object is created per key size.
	@Override
	void createCipher()
	{
		if (mode == PbeScheme.NONE) {
			// The support check uses the 256-bit name, whatever key size is used later.
			int algId = CCMEAlgorithmIdentifier.getAlgId(algNameForKeySize(DEFAULT_KEY_BITS));
			verifyAlgorithmIsSupported(cryptoModule.getCryptoContext(), algId);
		} else {
			super.createCipher();
		}
	}

	@Override
	String getCipherName(int keySize)
	{
		// Any other size, such as 160, throws InvalidKeyException.
		switch (keySize) {
			case 128:
				return AES128_NAME;

			case 192:
				return AES192_NAME;

			case 256:
				return AES256_NAME;

			default:
				throw new InvalidKeyException("Invalid AES key size: " + keySize + " bits");
		}
	}

	@Override
	void onKeySize(int keySize)
	{
		// A repeated size, such as 256 after 256, keeps the existing native object.
		if (keySize != this.keySize) {
			// Cleared before the rebuild so that, if createCipherForKeySize throws, no size is
			// recorded and a later call with the old size still rebuilds.
			this.keySize = 0;
			freeObject();
			createCipherForKeySize(keySize);
			this.keySize = keySize;
		}
	}

	@Override
	public int getBlockSize()
	{
		return BLOCK_SIZE;
	}
}
