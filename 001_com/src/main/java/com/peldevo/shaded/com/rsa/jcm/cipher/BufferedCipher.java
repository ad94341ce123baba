/*
 * Collects all input from update and doFinal into one growing byte array and hands the whole array
 * to a KeyWrapper engine in a single wrap or unwrap call. init must run first, because it records
 * the mode and key. reInit replays that mode and key after each doFinal, so the object is ready
 * for the next message. clearBuffer wipes the array before replacing it, and clearSensitiveData
 * puts the object back in the uninitialised state.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Cipher that buffers all input and processes it in one step on doFinal.
 * 
 */
public class BufferedCipher extends AbstractCryptoService implements Cipher {
	/**
	 * Underlying engine to wrap.
	 */
	protected KeyWrapper engine;

	/**
	 * Operating mode (1 = encrypt, 2 = decrypt).
	 */
	protected int opMode;

	/**
	 * Key for reinitialization.
	 */
	protected Key key;

	/**
	 * Input buffer before processing.
	 */
	private byte[] buffer = new byte[0];

	public BufferedCipher(KeyData keyData, KeyWrapper engine) {
		super(keyData);
		this.engine = engine;
	}

	/**
	 * Only ENCRYPT_MODE and DECRYPT_MODE are accepted, and params and random are ignored. Any
	 * input buffered from an earlier message is wiped and dropped before the engine is keyed.
	 */
	public void init(int aopMode, Key aKey, AlgorithmParams params, SecureRandom random)
			throws InvalidAlgorithmParameterException, InvalidKeyException {
		if (aopMode != ENCRYPT_MODE && aopMode != DECRYPT_MODE) {
			throw new IllegalArgumentException("Invalid opmode");
		}

		clearBuffer();

		// store opMode and Key
		opMode = aopMode;
		engine.init(aopMode, aKey);
		key = aKey;
	}

	public void updateAAD(byte[] src, int offset, int len) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only buffers: out and outOff are untouched and 0 is returned, because output appears only at
	 * doFinal. An opMode of 0 means init has not run or clearSensitiveData has reset the object.
	 */
	public int update(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		if (opMode == 0) {
			throw new IllegalStateException("Object has not been initialized.");
		}

		buffer = ByteUtils.append(buffer, in, inOff, inLen, true);

		return 0;
	}

	/**
	 * No length is passed, so the engine works from the array itself. doFinal hands it the whole
	 * buffer from offset 0 and gets back the number of bytes written at offset.
	 */
	protected int processBlock(byte[] in, int inOff, byte[] out, int offset) {
		if (opMode == ENCRYPT_MODE) {
			return engine.wrap(in, inOff, out, offset);
		} else if (opMode == DECRYPT_MODE) {
			return engine.unwrap(in, inOff, out, offset);
		} else {
			throw new IllegalStateException("Object has not been initialized.");
		}
	}

	/**
	 * Appends the last piece of input to the buffer, then finishes as the two-argument form does.
	 */
	public int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws BadPaddingException,
			IllegalBlockSizeException {
		buffer = ByteUtils.append(buffer, in, inOff, inLen, true);

		return doFinal(out, outOff);
	}

	public int doFinal(byte[] out, int outOff) throws BadPaddingException, IllegalBlockSizeException {
		// The result is the engine's byte count. reInit then empties the buffer and rekeys the
		// engine, so the next message starts clean. If processBlock throws, that reset does not
		// happen and the buffer keeps its contents.
		int result = processBlock(buffer, 0, out, outOff);

		// Reset buffer
		reInit(null);

		return result;
	}

	/**
	 * params is ignored. The stored opMode and key go back through init, which wipes the buffer a
	 * second time.
	 */
	public void reInit(AlgorithmParams params) throws IllegalStateException {
		clearBuffer();

		Key aKey = key;

		init(opMode, aKey, null, null);
	}

	public int getBlockSize() {
		return engine.getBlockSize();
	}

	public AlgorithmParams getAlgorithmParams() {
		return null;
	}

	/**
	 * Rounds buffered plus new bytes up to whole blocks, then adds a block when encrypting or,
	 * otherwise, drops one if more than one block remains. With blockSize 8, 10 bytes buffered and
	 * 10 new, (20+7)/8*8 = 24, giving 32 to encrypt and 16 to decrypt. Any mode other than
	 * ENCRYPT_MODE, including 0, takes the decrypt branch.
	 */
	public int getOutputSize(int inputLength) {
		int blockSize = engine.getBlockSize();

		int outLength = ((inputLength + buffer.length + blockSize - 1) / blockSize) * blockSize;

		if (opMode == ENCRYPT_MODE) {
			outLength += blockSize;
		} else {
			if (outLength > blockSize) {
				outLength -= blockSize;
			}
		}

		return outLength;
	}

	/**
	 * Clear sensitive memory data in this object.
	 */
	public void clearSensitiveData() {
		// After this, opMode 0 makes update and processBlock throw IllegalStateException until
		// init runs again.
		SensitiveDataClearer.clear(engine);
		clearBuffer();
		key = null;
		opMode = 0;
	}

	private void clearBuffer() {
		SensitiveDataClearer.clearBytes(buffer);
		buffer = new byte[0];
	}

	public String getAlg() {
		return engine.getAlg();
	}

	/**
	 * The engine, the key when set, and the buffer are replaced with copies from Cloner instead of
	 * the references super.clone() copied.
	 */
	public Object clone() {
		BufferedCipher obj = (BufferedCipher) super.clone();

		obj.engine = (KeyWrapper) Cloner.deepCopy(engine);
		if (key != null) {
			obj.key = (Key) Cloner.deepCopy(key);
		}
		obj.buffer = Cloner.copyBytes(buffer);
		return obj;
	}

	@Override
	public int getMaxInputLen() {
		return -1;
	}

}
