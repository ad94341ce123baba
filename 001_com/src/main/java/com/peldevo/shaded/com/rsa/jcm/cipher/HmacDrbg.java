/*
 * An HMAC-based deterministic random bit generator in the HMAC_DRBG style, in which the nonce
 * array is the HMAC key and the key array is the chained value. initEngine resets both and mixes
 * in the seed with update. generateBytes chains HMAC over the value to make output, and reseed
 * mixes in fresh entropy. digestInput uses whatever key initKey last loaded, so initKey has to run
 * after each change to nonce.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

public class HmacDrbg extends DrbgBase {

	Hmac mac;
	SecretKey macKey;
	int macLength;

	public HmacDrbg(CryptoContext2 context, int securityStrength, BlockDigest hash) {
		super(context, securityStrength, hash);
		mac = new Hmac(null, (Digest) hash);
		macLength = mac.getMacLength();
	}

	@Override
	void initEngine() throws InvalidKeyException {
		resetState();
		update(initialSeed, initialSeed.length);
	}

	private void resetState() {
		// In the starting state, nonce (the HMAC key) is all zero bytes and key (the value) is all
		// 0x01 bytes, each macLength bytes long.
		byte[] defaultKey = new byte[macLength];
		byte[] defaultValue = new byte[macLength];
		for (int i = 0; i < defaultValue.length; i++) {
			defaultValue[i] = 0x01;
		}
		nonce = defaultKey;
		key = defaultValue;
		state = null;
		reseedCounter = 1;
	}

	@Override
	void generateBytes(byte[] output, int offset, int length) throws InvalidAlgorithmParameterException, InvalidKeyException {
		int retLen;
		int outputSize = macLength;
		int i = 0;
		try {
			checkReseed(length);

			// Any pending additional input in buffer is mixed into the state before the first
			// output block is made.
			if (bufferLength > 0) {
				update(buffer, bufferLength);
			}
			initKey();
			// The continuous test compares each new block with the one before it, and the last
			// block is kept in entropyInput between calls.
			byte[] prev = entropyInput;

			while (i < length) {
				byte[] v = digestInput(key);
				// Each block is the HMAC of the value and also becomes the new value. With a
				// 32-byte MAC and selfTested already set, a 40-byte request copies 32 bytes and
				// then 8.
				System.arraycopy(v, 0, key, 0, outputSize);

				if (selfTested) {
					SelfTestHooks.checkBytes(prev, 0, v, 0, outputSize);
					SensitiveDataClearer.clearBytes(prev);
				}

				// In FIPS mode the first block only seeds the continuous output test.
				if (selfTested || !fipsEnabled) {
					retLen = Math.min(outputSize, length - i);
					System.arraycopy(v, 0, output, offset + i, retLen);
					i += retLen;
				}

				selfTested = true;
				prev = v;
			}
			entropyInput = prev;

			// After output, update runs again with the same additional input, and then the buffer
			// is cleared so the next request does not reuse it.
			update(buffer, bufferLength);
			clearBuffer();

			reseedCounter++;
		}
		finally {
			SensitiveDataClearer.clear(macKey);
		}
	}

	void update(byte[] data, int length) throws InvalidKeyException {
		byte[] newKey;
		byte[] newValue;

		// In the first round, nonce = HMAC(nonce, key || 0x00 || data) and then key = HMAC(nonce,
		// key), using only the first length bytes of data.
		newKey = ByteUtils.concatWithLengths(new byte[][] {key, new byte[] {0}, data}, new int[] {key.length, 1, length});

		initKey();
		newKey = digestInput(newKey);
		System.arraycopy(newKey, 0, nonce, 0, newKey.length);
		initKey();
		newValue = digestInput(key);
		System.arraycopy(newValue, 0, key, 0, newValue.length);

		// Empty input stops after one round. Otherwise a second round repeats the same steps with
		// the separator byte 0x01.
		if (length == 0) {
			return;
		}

		newKey = ByteUtils.concatWithLengths(new byte[][] {key, new byte[] {1}, data}, new int[] {key.length, 1, length});
		newKey = digestInput(newKey);
		System.arraycopy(newKey, 0, nonce, 0, newKey.length);
		initKey();
		newValue = digestInput(key);
		System.arraycopy(newValue, 0, key, 0, newValue.length);
	}

	private void initKey() throws InvalidKeyException {
		SensitiveDataClearer.clear(macKey);
		macKey = new SecretKeyImpl2(module, nonce, 0, nonce.length);
		mac.init(macKey);
	}

	private byte[] digestInput(byte[] data) {
		byte[] out = new byte[macLength];
		mac.update(data, 0, data.length);
		mac.mac(out, 0);
		return out;
	}

	@Override
	void zeroizeState() {
		super.zeroizeState();
		SensitiveDataClearer.clear(mac);
		SensitiveDataClearer.clear(macKey);
	}

	@Override
	void runSelfTest() {
		DrbgSelfTest.runSelfTests(DrbgType.HMACDRBG);
	}

	@Override
	AbstractDrbg create(CryptoContext2 context, int securityStrength, BlockDigest hash) {
		return new HmacDrbg(context, securityStrength, hash);
	}

	@Override
	void reseed() {
		byte[] entropyInputCopy, entropyInput;

		// Entropy is requested as whole bytes covering securityStrength bits, so 112 bits gives
		// (112 + 7) / 8 = 14 bytes.
		entropyInput =
				getEntropy(securityStrength, (securityStrength + 7) / 8);

		entropyInputCopy = ByteUtils.concatWithLengths(new byte[][] {entropyInput, buffer}, new int[] {entropyInput.length, bufferLength});
		checkSeedDistinct(entropyInputCopy);
		update(entropyInputCopy, entropyInputCopy.length);

		reseedCounter = 1;
		clearBuffer();
	}

	@Override
	int getOutputLength() {
		return mac.getMacLength();
	}
}
