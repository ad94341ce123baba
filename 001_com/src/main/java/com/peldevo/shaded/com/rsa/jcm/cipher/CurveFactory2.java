/*
 * Static factory mapping a parameter-type constant to a ParamChecker wired with a generator, a
 * checker and a base-point generator. Each call builds new objects around the caller's random
 * source.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public abstract class CurveFactory2 {
	public static final int PRIME = 0;
	public static final int BINARY = 1;
	public static final int BINARY_OPTIMIZED = 2;

	/**
	 * The three cases match PRIME, BINARY and BINARY_OPTIMIZED. The two binary cases differ only
	 * in the generator they wrap, and the same PrimeCheck instance is shared by generator and
	 * wrapper.
	 */
	public static ParamChecker create(int type, SecureRandom r) {
		switch (type) {
		case 0:
			CurvePointCheck qc = new CurvePointCheck();
			CurveGenerator gen = new CurveGenerator(qc, r);
			return new CurveParamsProvider(gen, qc, new EcBasePointGenerator(r));
		case 1:
			PrimeCheck ec = new PrimeCheck();
			return new Wrapper2(new BinaryCurveGenerator(ec, r), ec,
					new CurveBasePointGenerator(r));
		case 2:
			PrimeCheck e = new PrimeCheck();
			return new Wrapper2(new CurveCofactorTable(e, r), e,
					new CurveBasePointGenerator(r));
		}
		// Any other type value reaches this line.
		throw new CryptoException("Invalid parameter type.");
	}
}
