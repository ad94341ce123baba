/*
 * Entropy source that fills each requested seed by pulling bytes from the pool, which draws on the
 * wrapped source.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

final class SeedSource implements EntropySource {
	private EntropySource source;
	private EntropyPool pool;

	SeedSource(EntropySource s, EntropyPool f) {
		this.source = s;
		this.pool = f;
	}

	@Override
	public byte[] generateSeed(int length) {
		// A new array of the requested length is made for each call.
		byte[] b = new byte[length];
		this.pool.nextBytes(this.source, b, 0, b.length);
		return b;
	}
}
