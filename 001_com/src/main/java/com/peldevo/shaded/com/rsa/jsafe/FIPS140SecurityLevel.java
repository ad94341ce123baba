package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;

import java.io.Serializable;

/**
 * An enumeration of the two levels of FIPS140 security. Use equals() when comparing FIPS140SecurityLevel values.
 */
public final class FIPS140SecurityLevel implements Serializable {

	/**
	 * The private constructor limits creation through code to these two constants.
	 */
	public static final FIPS140SecurityLevel LEVEL1 = new FIPS140SecurityLevel("Level 1");
	public static final FIPS140SecurityLevel LEVEL2 = new FIPS140SecurityLevel("Level 2");

	private final String levelName;

    private FIPS140SecurityLevel(String levelName) {
		this.levelName = levelName;
	}

	@Override
	public String toString() {
		return levelName;
	}

	static FIPS140SecurityLevel getCurrentLevel() {
		// Any value of FipsEnvironment.getFips140SecurityLevel() other than 2, including 0 or 3, maps to LEVEL1.
		if (FipsEnvironment.getFips140SecurityLevel() == 2) {
			return LEVEL2;
		} else {
			return LEVEL1;
		}
	}
}
