/*
 * Computes a keyed MAC in the HMAC pattern over the given Digest. init builds inner and outer
 * padded key blocks and feeds the inner one to the digest, and update streams message bytes after
 * it. mac finishes the inner hash, hashes the outer block followed by that result, then primes the
 * digest again. keyPads is the state shared by these calls, so init must come before update, mac,
 * verify or reset.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

import java.util.Arrays;

public final class Hmac extends AbstractCryptoService implements MAC {

	private static final byte IPAD = 0x36;
	private static final byte OPAD = 0x5C;

	private Digest digest;
	private int blockSize;
	private byte[] keyPads;

	public Hmac(KeyData keyData, Digest digest) {
		super(keyData);
		this.digest = digest;
		blockSize = digest.getBlockSize();
	}

	public void init(SecretKey key) throws InvalidKeyException {
		digest.reset();

		byte[] kbytes = key.getKeyData();
		int ksize = kbytes.length;

		// A key longer than the block size is replaced by its digest, written over the start of
		// kbytes, and ksize becomes the digest length.
		if (kbytes.length > blockSize) {
			// hash the key:
			digest.update(kbytes, 0, kbytes.length);

			ksize = digest.digest(kbytes, 0);
		}

		// The first blockSize bytes hold the key XOR IPAD padded with IPAD, and the next blockSize
		// bytes hold the key XOR OPAD padded with OPAD. With blockSize 64 and a 20-byte key, bytes
		// 20–63 are 0x36 and bytes 84–127 are 0x5C.
		if (keyPads == null) {
			keyPads = new byte[2 * blockSize];
		} else {
			Zeroizer.wipeBytes(keyPads);
		}

		System.arraycopy(kbytes, 0, keyPads, 0, ksize);
		System.arraycopy(kbytes, 0, keyPads, blockSize, ksize);
		SensitiveDataClearer.clearBytes(kbytes);

		int i;

		for (i = 0; i < ksize; i++) {
			keyPads[i] ^= IPAD;
			keyPads[blockSize + i] ^= OPAD;
		}

		Arrays.fill(keyPads, i, blockSize, IPAD);
		Arrays.fill(keyPads, i + blockSize, 2 * blockSize, OPAD);

		// The digest is left holding the inner block, so message bytes can follow at once.
		digest.update(keyPads, 0, blockSize);
	}

	public void reset(AlgorithmParams aparams) {
		digest.reset();
		digest.update(keyPads, 0, blockSize);
	}

	public void update(byte[] src, int offset, int len) {
		// Empty input returns before the digest is touched.
		if (len == 0) {
			return;
		}

		digest.update(src, offset, len);
	}

	/**
	 * Clear sensitive memory data in this object.
	 */
	public void clearSensitiveData() {
		SensitiveDataClearer.clear(digest);
		SensitiveDataClearer.clearBytes(keyPads);
	}

	public int getMacLength() {
		return digest.getDigestSize();
	}

	public int mac(byte[] dest, int offset) {

		byte[] temp = new byte[digest.getDigestSize()];
		int size = digest.digest(temp, 0);

		// Outer hash: the outer pad block, then the inner digest.
		digest.update(keyPads, blockSize, blockSize);
		digest.update(temp, 0, size);

		int macSize = digest.digest(dest, offset);

		SensitiveDataClearer.clearBytes(temp);

		// put digest back in initialized state
		reset(null);

		return macSize;
	}

	/**
	 * Computing the MAC also re-primes the digest for the next message. It then returns false if
	 * fewer than mac-length bytes remain after offset; otherwise the ranges are compared in
	 * constant time.
	 */
	public boolean verify(byte[] input, int offset, int length) {
		byte[] mac = new byte[digest.getDigestSize()];

		mac(mac, 0);

		if (input.length - offset < mac.length) {
			return false;
		} else {
			return ByteUtils.constantTimeEqualsRange(input, offset, length, mac, 0, mac.length);
		}

	}

	public void init(SecretKey key, AlgorithmParams params) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		init(key);
	}

	public String getAlg() {
		return "HMAC/" + digest.getAlg();
	}

	public Object clone() {
		Hmac obj = (Hmac) super.clone();

		obj.digest = (Digest) Cloner.deepCopy(digest);
		obj.keyPads = Cloner.copyBytes(keyPads);
		obj.blockSize = blockSize;
		return obj;
	}

}
