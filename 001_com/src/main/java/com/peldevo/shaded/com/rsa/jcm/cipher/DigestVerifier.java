/*
 * A self-test base whose helper hashes a buffer with the module's digest for the named algorithm
 * and reports whether the result matches an expected value.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;

abstract class DigestVerifier extends SelfTest {
	DigestVerifier() {
		super(1);
	}

	protected boolean verifyDigest(String algorithm, byte[] data, byte[] expected) {
		MessageDigest digest = this.module.newMessageDigest(algorithm);
		byte[] actual = new byte[digest.getDigestSize()];
		digest.update(data, 0, data.length);
		digest.digest(actual, 0);
		return ByteUtils.equalsRange(expected, 0, expected.length, actual, 0, actual.length);
	}
}
