package com.peldevo.shaded.com.rsa.jcm.cipher;

class PrimalityTester {
	static boolean isProbablePrime(BigNum2 n, BigNum2 mValue) {
		int rounds = roundsFor(n.getBitLength());
		BigNum2 a = new BigNum2();
		BigNum2 exp = new BigNum2();

		for (int i = 0; i < rounds; i++) {
			a.divide(n, mValue, exp);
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
