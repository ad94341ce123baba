/*
 * Configures DigestBase for SHA-512/256. It supplies the variant's eight 64-bit starting state
 * words, a 32-byte digest size, its name and an identifier byte.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SignatureException;

/**
 * SHA512-256 message digest.
 */
public class Sha512256Digest extends DigestBase {
	private static final byte ALGORITHM_ID = 64;

	private static final long H0 = 2463787394917988140L;
	private static final long H1 = -6965556091613846334L;
	private static final long H2 = 2563595384472711505L;
	private static final long H3 = -7622211418569250115L;
	private static final long H4 = -7626776825740460061L;
	private static final long H5 = -4729309413028513390L;
	private static final long H6 = 3098927326965381290L;
	private static final long H7 = 1060366662362279074L;

	// length of the output block in bytes
	private static final int DIGEST_SIZE = 32;

	/**
	 * Creates an internal digest with SHA512-256 as the algorithm.
	 */

	public Sha512256Digest(KeyData keyData) {
		super(keyData);
	}

	/**
	 * Restores the starting state by loading H0 to H7, in order, into DigestBase's state fields.
	 */
	protected void resetState() {
		stateA = H0;
		stateB = H1;
		stateD = H2;
		stateE = H3;
		stateF = H4;
		stateG = H5;
		stateH = H6;
		stateI = H7;
	}

	public int getDigestSize() {
		return DIGEST_SIZE;
	}

	public byte getDigestId() throws SignatureException {
		return ALGORITHM_ID;
	}

	public String getAlg() {
		return "SHA512-256";
	}

	public Object clone() {
		return super.clone();
	}

}
