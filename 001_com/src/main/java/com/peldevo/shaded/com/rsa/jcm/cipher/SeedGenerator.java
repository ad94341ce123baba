/*
 * Produces 12-byte seeds made of a fixed 4-byte prefix, taken from the class hash code, followed
 * by an 8-byte counter. The counter starts from the current time shifted left by 22 bits and rises
 * by one on each call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public final class SeedGenerator {

	private static BigNum2 generator;
	private static final byte[] seedPrefix;

	static {
		long time = System.currentTimeMillis();
		time = time << 22;
		byte[] timeBytes = new byte[8];
		ByteUtil.longToBytes(time, timeBytes, 0);
		generator = new BigNum2(timeBytes, 0, timeBytes.length);
		seedPrefix = ByteUtil.intToBytes(SeedGenerator.class.hashCode());
	}

	/**
	 * This method is synchronized so that each concurrent caller increments and writes a distinct
	 * counter value.
	 */
	public static synchronized byte[] nextSeed() {
		byte[] out = new byte[12];

		System.arraycopy(seedPrefix, 0, out, 0, 4);
		generator.add(1);

		try {
			generator.writeTo(out, 4, out.length - 4);
		}
		catch (CryptoException e) {
			throw new SecurityException("Invalid module state.");
		}

		return out;
	}
}
