/*
 * Lets native code draw randomness from a Java-side SecureRandom: the constructor registers the
 * generator with a native object, and nextBytes fills a range through that object.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;

public class SecureRandomWrapper extends CCMECryptoObject
{
	/**
	 * Kept so getRandom returns the same generator the native object was built with.
	 */
	final SecureRandom random;

	public SecureRandomWrapper(CryptoModuleImpl module, SecureRandom random)
	{
		super(module);
		createObject(module.getCryptoContext(), random);
		this.random = random;
	}

	private native void createObject(CCMECryptoContext context, SecureRandom random);

	public SecureRandom getRandom()
	{
		return random;
	}

	native void nextBytes(byte[] bytes, int offset, int length);
}
