package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

/**
 * Fills each requested seed from the pool, drawing on the wrapped source.
 */
final class SeedSource implements EntropySource {
	private EntropySource s;
	private EntropyPool f;

	SeedSource(EntropySource s, EntropyPool f) {
		this.s = s;
		this.f = f;
	}

	@Override
	public byte[] generateSeed(int length) {
		byte[] b = new byte[length];
		this.f.nextBytes(this.s, b, 0, b.length);
		return b;
	}
}
