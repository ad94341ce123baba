package com.peldevo.shaded.com.rsa.jcm.cipher;

class PrimalityTester {
	/**
	 * Returns false when mValue^k = 1 mod n for some k up to the round count, the MOV condition.
	 */
	static boolean isProbablePrime(BigNum2 n, BigNum2 mValue) {
		int rounds = roundsFor(n.getBitLength());
		BigNum2 a = new BigNum2(1);
		BigNum2 exp = new BigNum2();

		for (int i = 0; i < rounds; i++) {
			a.modMultiply(mValue, n, exp);
			a.copyFrom(exp);
			if (a.isEqual(1)) {
				return false;
			}
		}

		return true;
	}

	private static int roundsFor(int bits) {
		// For example, 1024 bits gives 100 rounds and 2048 bits gives 524288.
		return (bits < 1200) ? 100 : (bits * bits / 8);
	}
}
