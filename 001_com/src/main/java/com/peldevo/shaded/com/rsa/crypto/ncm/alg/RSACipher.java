/*
 * Performs RSA encryption and decryption through a native object and takes the padding from the
 * transformation string. The constructor parses the padding and checks native support. init clones
 * the key, sizes the block from the modulus, settles blinding and builds the native object. update
 * and doFinal both run processBuffer, which gathers input into one block-sized buffer. It hands
 * that buffer to finishBlock on doFinal, or once the block is full when encrypting or using NoPad.
 * clearSensitiveData zeroes the buffer and dupObject copies it.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAlgorithmIdentifier;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEAsymmetricKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMECryptoObject;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEException;
import com.peldevo.shaded.com.rsa.crypto.ncm.key.AbstractRSAKey;
import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoEventListenerHolder;

import java.util.Arrays;

public class RSACipher extends AbstractAsymmCipher
{
	/**
	 * Holds 0 or 1. init sets it from the "blinding" parameter and forces it to 0 unless the key
	 * is a private key with CRT information.
	 */
	int blinding;
	PaddingSpec paddingSpec;
	// The native name of the chosen padding, such as "RSA_PKCS1"; set by parseTransformation.
	private String algorithmName;
	/**
	 * Modulus length in bytes, computed in init and used as the block size.
	 */
	private int keySizeBytes;

	boolean privateKeyOp;
	/**
	 * Pending input; bufferedLength counts how many of its bytes are not yet processed.
	 */
	byte[] buffer;
	int bufferedLength;

	private static final int ZERO = 0;

	public RSACipher(CryptoModuleImpl module, String transformation)
	{
		super(module, transformation);

		keySizeBytes = 0;
		privateKeyOp = false;
		blinding = ZERO;

		parseTransformation();

		// The algorithm id for the padding name is kept in keyLength, which init and dupObject
		// pass to createObject.
		keyLength = CCMEAlgorithmIdentifier.getAlgId(algorithmName);
		verifyAlgorithmIsSupported(cryptoModule.getCryptoContext(), keyLength);
	}

	@Override
	public int getMaxInputLen()
	{
		ensureInitialized();
		// Padding overhead can exceed a small key: a 64-byte key with OAEP SHA256 (66 bytes)
		// yields 0 rather than a negative length, while a 256-byte key with PKCS1 gives 256 - 11 =
		// 245.
		if (keySizeBytes <= paddingSpec.overheadBytes) {
			return 0;
		}
		return keySizeBytes - paddingSpec.overheadBytes;
	}

	@Override
	public void init(int mode, Key key, AlgorithmParams params, SecureRandom rng)
	        throws InvalidAlgorithmParameterException, InvalidKeyException
	{
		setEncrypt(mode);
		setKey(key);

		// Rounds bits up to whole bytes: a 2048-bit modulus gives 256, and so does a 2047-bit one.
		keySizeBytes = ((AbstractRSAKey) this.key).getN().getBitLength() + 7 >> 3;

		blinding = ZERO;
		if (params != null && params instanceof AlgInputParams) {
			Integer b = (Integer) ((AlgInputParams) params).get("blinding");
			if (b != null) {
				blinding = b;
				// Values above 1 collapse to 1, so blinding acts as an on/off switch.
				if (blinding > 1) {
					blinding = 1;
				}
			}
		}

		// For a private key this flag equals encrypt; for any other key it is the inverse of
		// encrypt.
		boolean privateOp = this.key instanceof RSAPrivateKey ? encrypt : !encrypt;

		if (!(this.key instanceof RSAPrivateKey) || !((RSAPrivateKey) this.key).hasCRTInfo()) {
			blinding = 0;
		}

		setRandom(rng);

		try {
			// A second init releases the previous native object before creating a new one.
			if (!isHandleNull()) {
				freeObject();
			}
			createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), keyLength, encrypt, blinding,
			        this.key, privateOp, random);
		} catch (CCMEException e) {
			// Error 10009 from creation becomes InvalidKeyException, and any other native error
			// propagates.
			if (e.getErrorCode() == 10009) {
				throw new InvalidKeyException("This functionality is not supported by the native module.");
			}
			throw e;
		}
		if (CryptoEventListenerHolder.hasListener()) {
			CryptoEventListenerHolder.getListener().objectCreated(
			        new NativeCryptoObjectEvent("Native", "Asymmetric Cipher", "RSA", getImplementationName()));
		}
		// These are set only after native creation succeeds, so a failed init leaves initialized
		// unchanged.
		privateKeyOp = privateOp;
		bufferedLength = ZERO;
		initialized = true;
	}

	@Override
	public int update(byte[] inBytes, int inOffset, int inLen, byte[] outBytes, int outOffset)
	{
		ensureInitialized();

		return processBuffer(inBytes, inOffset, inLen, outBytes, outOffset, false);
	}

	@Override
	public int doFinal(byte[] inBytes, int inOffset, int inLen, byte[] outBytes, int outOffset)
	        throws BadPaddingException, IllegalBlockSizeException
	{
		ensureInitialized();

		return processBuffer(inBytes, inOffset, inLen, outBytes, outOffset, true);
	}

	@Override
	public int doFinal(byte[] outBytes, int outOffset) throws BadPaddingException, IllegalBlockSizeException
	{
		ensureInitialized();

		// Flushes only buffered input; with nothing buffered, finishBlock returns 0.
		return processBuffer(null, 0, 0, outBytes, outOffset, true);
	}

	@Override
	public void reInit(AlgorithmParams params)
	{
		ensureInitialized();

		// Keeps the native object and key and drops only the pending input.
		bufferedLength = ZERO;
	}

	@Override
	public int getBlockSize()
	{
		ensureInitialized();

		return keySizeBytes;
	}

	@Override
	public int getOutputSize(int inputLen)
	{
		return initialized ? keySizeBytes : bufferedLength + inputLen;
	}

	@Override
	public AlgorithmParams getAlgorithmParams()
	{
		// Returns a new, empty parameter set on each call, not the values given to init.
		return new AlgInputParamsImpl(cryptoModule);
	}

	@Override
	public void clearSensitiveData()
	{
		super.clearSensitiveData();

		if (buffer != null) {
			// Zeroed before release so that input bytes do not stay in the array.
			Arrays.fill(buffer, (byte) 0);
			buffer = null;
		}
		bufferedLength = ZERO;
	}

	@Override
	protected void dupObject(CCMECryptoObject dst)
	{
		super.dupObject(dst);
		// After a clear, the copy gets no native object and no buffer from here.
		if (isSensitiveDataCleared()) {
			return;
		}

		RSACipher rsa = (RSACipher) dst;

		if (initialized) {
			// The copy's native object is built from the copy's own field values.
			rsa.createObject(cryptoModule.getCryptoContext(), cryptoModule.getConfigBytes(), rsa.keyLength,
			        rsa.encrypt, rsa.blinding, rsa.key, rsa.privateKeyOp, rsa.random);
		}

		if (buffer != null) {
			// Cloned so the two ciphers never write into the same pending-input array.
			rsa.buffer = buffer.clone();
		}
	}

	private void parseTransformation()
	{
		// Accepts "RSA/PKCS1" (two parts) or "RSA/OAEP/SHA256/MGF1/SHA256" (five parts, whose two
		// digests must match); one part or any other count throws NoSuchAlgorithmException.
		String[] comps = transformation.split("/");
		if (comps.length == 1) {
			throw new NoSuchAlgorithmException("RSA requires a padding mode.");
		} else if (comps.length == 2) {
			paddingSpec = new PaddingSpec(comps[1], null);
		} else if (comps.length == 5) {
			if (!"OAEP".equalsIgnoreCase(comps[1])) {
				throw new NoSuchAlgorithmException("Invalid RSA transformation string: " + transformation);
			}
			if (!"MGF1".equalsIgnoreCase(comps[3])) {
				throw new NoSuchAlgorithmException("Invalid RSA transformation string: " + transformation);
			}
			if (!comps[2].equalsIgnoreCase(comps[4])) {
				throw new NoSuchAlgorithmException("Invalid RSA transformation string: " + transformation);
			}
			paddingSpec = new PaddingSpec(comps[1], comps[2]);
		} else {
			throw new NoSuchAlgorithmException("Invalid RSA transformation string: " + transformation);
		}
		algorithmName = paddingSpec.nativePaddingName;
	}

	private void setKey(Key key)
	{
		try {
			clearKey();
			if (!(key instanceof AbstractRSAKey)) {
				throw new InvalidKeyException("Not a native RSA key.");
			}
			// Stores a clone of the key rather than the caller's reference.
			this.key = (CCMEAsymmetricKey) key.clone();
		} catch (Throwable e) {
			// Rethrows whatever was caught, checked or not, without wrapping it.
			throw rethrowUnchecked(e);
		}
	}

	private int processBuffer(byte[] inBytes, int inOffset, int inLen, byte[] outBytes, int outOffset,
	        boolean finalBlock)
	{
		// Encryption accepts at most the padded payload size and decryption exactly one
		// modulus-sized block, for example 245 versus 256 bytes for a 2048-bit key with PKCS1.
		int maxLen = encrypt ? getMaxInputLen() : getBlockSize();

		if (inLen > 0) {
			// Input is never split across blocks, so more than one block in total throws instead
			// of producing a second block.
			if (inLen + bufferedLength > maxLen) {
				throw new IllegalBlockSizeException("Input data length exceeded max of " + maxLen);
			}

			// The buffer is reallocated only when it is empty and too small, so bytes already
			// buffered are never lost.
			if (bufferedLength == 0 && (buffer == null || buffer.length < maxLen)) {
				buffer = new byte[maxLen];
			}

			System.arraycopy(inBytes, inOffset, buffer, bufferedLength, inLen);
		}

		int totalLen = inLen + bufferedLength;

		int result = 0;
		// Decryption with padding waits for doFinal even when a full block is buffered. Encryption
		// and NoPad flush as soon as maxLen bytes are present, so 245 bytes into a PKCS1 encryptor
		// with a 2048-bit key return output from update.
		if (finalBlock || (totalLen == maxLen) && (encrypt || paddingSpec.paddingName.equalsIgnoreCase("NoPad"))) {
			result = finishBlock(buffer, totalLen, outBytes, outOffset);
			bufferedLength = ZERO;
		} else {
			bufferedLength = totalLen;
		}

		return result;
	}

	private int finishBlock(byte[] inBytes, int length, byte[] outBytes, int outOffset)
	{
		// An empty final call produces no output and never reaches native code, so the buffer may
		// still be null at this point.
		if (length == 0) {
			return 0;
		}

		// NoPad needs a full modulus-sized block, so 200 of 256 bytes throws.
		if (paddingSpec.paddingName.equalsIgnoreCase("NoPad") && length < keySizeBytes) {
			throw new IllegalBlockSizeException("An entire block must be provided when NoPad is used.");
		}

		try {
			return doFinalNative(encrypt, inBytes, 0, length, outBytes, outOffset);
		} catch (CCMEException e) {
			// While decrypting, native errors 10022 and 10001 become BadPaddingException; 10023
			// does so in either direction, and other errors propagate.
			if (!encrypt && (e.getErrorCode() == 10022 || e.getErrorCode() == 10001)) {
				throw new BadPaddingException("Invalid ciphertext.");
			}
			if (e.getErrorCode() == 10023) {
				throw new BadPaddingException("Invalid input data.");
			}
			throw e;
		}
	}

	// ================= Native methods =================
	private native void createObject(CCMECryptoContext context, byte[] config, int alg, boolean encrypt, int blinding,
	        CCMEAsymmetricKey key, boolean privateOp, CCMECryptoObject rng);

	/**
	 * Throws any Throwable while the compiler treats it as unchecked. It never returns, so callers
	 * write throw before the call to end the method.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T
	{
		throw (T) e;
	}

	/**
	 * Maps a padding name and an optional digest to the native name and to the bytes of overhead
	 * the padding takes from each block.
	 */
	class PaddingSpec
	{
		final String paddingName;
		// Full name of native padding method.
		final String nativePaddingName;
		final int overheadBytes;

		PaddingSpec(String paddingName, String digest)
		{
			this.paddingName = paddingName;

			if ("NoPad".equalsIgnoreCase(paddingName)) {
				nativePaddingName = "RSA";
				overheadBytes = 0;
			} else if ("PKCS1".equalsIgnoreCase(paddingName)) {
				nativePaddingName = "RSA_PKCS1";
				overheadBytes = 11;
			} else if ("PKCS1BlockSSLPad".equalsIgnoreCase(paddingName)) {
				nativePaddingName = "RSA_PKCS1_SSL";
				overheadBytes = 11;
			} else if ("OAEP".equalsIgnoreCase(paddingName)) {
				int hashLen;
				if ("SHA1".equalsIgnoreCase(digest)) {
					nativePaddingName = "RSA_PKCS1_OAEP";
					hashLen = 20;
				} else if ("SHA256".equalsIgnoreCase(digest)) {
					nativePaddingName = "RSA_PKCS1_OAEP_SHA256";
					hashLen = 32;
				} else {
					throw new NoSuchAlgorithmException("This functionality is not supported by the native module. "
					        + "RSA OAEP " + digest);
				}
				// OAEP costs two bytes plus two hash lengths: 42 bytes with SHA1 and 66 with
				// SHA256.
				overheadBytes = 2 + 2 * hashLen;
			} else {
				throw new NoSuchAlgorithmException("RSA Padding mode, " + paddingName + ", is not supported.");
			}
		}
	}
}
