/*
 * Implements CCM authenticated encryption over a 16-byte block cipher with two sub-engines sharing
 * one cipher and key. A CBC engine chains the formatted first block, the associated data and the
 * plaintext into macState. A counter engine encrypts the payload and the tag. The associated-data
 * and payload lengths are fixed by setParams before init, because the first MAC block encodes
 * them. update sends bytes to the associated data until aadLen is reached and then to the payload,
 * while macBlocks carries partial blocks between calls in pendingBlock. doFinal emits or checks
 * the tag and reinitialises for another message.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.util.Arrays;

public final class CcmMode extends AbstractSymmCipher2 {
	/**
	 * Nonce of 7 to 13 bytes; its length n sets the counter field width q = 15 - n in both
	 * formatted blocks.
	 */
	private byte[] nonce;
	/**
	 * Tag length in bytes, 16 by default; doFinal writes or compares only this many bytes.
	 */
	private int macLen;
	/**
	 * Declared totals, checked against the processed counters to find where associated data ends,
	 * where payload ends and whether input fell short.
	 */
	private long aadLen;
	private long payloadLen;
	private long aadProcessed;
	private long payloadProcessed;
	/**
	 * Bytes held back from the MAC until a full block exists; initCbcMac also seeds it with the
	 * encoded associated-data length.
	 */
	private byte[] pendingBlock;
	private int pendingLen;
	/**
	 * Latest CBC-MAC output block; after the last block it is the tag before encryption.
	 */
	private byte[] macState;
	/**
	 * On decryption, the received tag after counter decryption, filled across update calls up to
	 * macLen bytes.
	 */
	private byte[] tagBuffer;
	private int bufferedLen; // For buffering tag during verification
	private CbcMode macEngine;
	private CtrMode ctrEngine;
	private static final int BLOCK_SIZE = 16;

	public CcmMode(CryptoContext2 context) {
		super(context);
		this.macLen = BLOCK_SIZE;
		this.pendingBlock = new byte[BLOCK_SIZE];
		this.macState = new byte[BLOCK_SIZE];
		this.tagBuffer = new byte[BLOCK_SIZE];
		this.macEngine = new CbcMode(context);
		this.ctrEngine = new CtrMode(context);
	}

	@Override
	String getMode() {
		return "CCM";
	}

	@Override
	public int getOutputSize(int inputLen) {
		// Always adds room for a tag: 100 bytes with an 8-byte tag gives 108.
		return inputLen + this.macLen;
	}

	@Override
	public void setBlockCipher(SymmetricCipher cipher) {
		this.macEngine.setBlockCipher(cipher);
		this.ctrEngine.setBlockCipher(cipher);
	}

	@Override
	public String getAlg() {
		String mode = this.getMode();
		if (mode.length() > 0) {
			mode = mode + "/";
		}
		return this.macEngine.blockCipher.getAlg() + "/" + mode + this.getPadding();
	}

	@Override
	public int getBlockSize() {
		return BLOCK_SIZE;
	}

	@Override
	void afterReInit() {
		// A null key makes initCbcMac and initCtr reinitialise the engines under their current
		// keys, keeping nonce and lengths.
		this.initWithKey(null);
	}

	@Override
	void prepareForInit() {
		SensitiveDataClearer.clearBytes(this.macState);
		SensitiveDataClearer.clearBytes(this.tagBuffer);
		SensitiveDataClearer.clearBytes(this.pendingBlock);
	}

	private void resetState() {
		this.aadProcessed = 0L;
		this.payloadProcessed = 0L;
		this.bufferedLen = 0;
		this.pendingLen = 0;
	}

	@Override
	public void init(int mode, Key key, AlgorithmParams algParams, SecureRandom rand) throws InvalidAlgorithmParameterException, InvalidKeyException {
		super.init(mode, key, algParams, rand);
		this.initWithKey(key);
	}

	@Override
	protected void initCipher(int mode, Key key, AlgorithmParams algParams, SecureRandom rand) {
	}

	@Override
	protected void reInitCipher(AlgorithmParams algParams) {
	}

	@Override
	public int doFinal(byte[] out, int outOff) throws BadPaddingException, IllegalBlockSizeException {
		this.checkInitialized();
		int outLen = 0;
		if (this.opmode == ENCRYPT_MODE) {
			// Every declared byte must have arrived, or the MAC would not match the lengths
			// encoded in the first block.
			if (this.aadProcessed < this.aadLen) {
				throw new IllegalBlockSizeException("Insufficient associated data.");
			}
			if (this.payloadProcessed < this.payloadLen) {
				throw new IllegalBlockSizeException("Insufficient data.");
			}
			if (this.pendingLen > 0) {
				this.macBlocks(null, 0, 0, true);
			}
			// Restarts the counter stream at the block initCtr skipped, so the tag is macState XOR
			// that keystream block, truncated to macLen.
			this.ctrEngine.reInit(null);
			byte[] tag = new byte[BLOCK_SIZE];
			this.ctrEngine.processBytes(this.macState, 0, tag, 0, this.macState.length);
			System.arraycopy(tag, 0, out, outOff, this.macLen);
			outLen = this.macLen;
		}
		// Decryption outputs nothing here; the tag decrypted into tagBuffer during update must
		// equal macState's first macLen bytes, compared in constant time.
		if (this.opmode == DECRYPT_MODE && !ByteUtils.constantTimeEqualsRange(this.tagBuffer, 0, this.macLen, this.macState, 0, this.macLen)) {
			throw new IllegalBlockSizeException("CCM MAC validation failed.");
		}
		this.reInit(null);
		return outLen;
	}

	@Override
	void setParams(AlgorithmParams newParams) throws InvalidAlgorithmParameterException {
		this.params = newParams;
		if (!(newParams instanceof AlgInputParams)) {
			throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
		} else {
			AlgInputParams inputParams = (AlgInputParams) newParams;
			byte[] iv = (byte[]) inputParams.get("iv");
			if (iv != null) {
				// Packed form: byte 0 is the tag length, bytes 1 to 8 the associated-data length,
				// bytes 9 to 16 the payload length, the rest the nonce, so 24 to 30 bytes give a 7
				// to 13 byte nonce.
				if (iv.length >= 24 && iv.length <= 30) {
					this.macLen = iv[0];
					this.aadLen = ByteUtil.readLong(iv, 1, 8);
					this.payloadLen = ByteUtil.readLong(iv, 9, 8);
					this.nonce = new byte[iv.length - 17];
					System.arraycopy(iv, 17, this.nonce, 0, this.nonce.length);
				} else {
					throw new InvalidAlgorithmParameterException("Invalid IV: Expected between 24 and 30 bytes of IV.");
				}
			} else {
				// Named form: tag length defaults to the cipher block size and associated-data
				// length to 0; payload length and nonce are required.
				this.macLen = AlgParamUtil.getInt(inputParams, "macLen", this.macEngine.blockCipher.getBlockSize());
				this.aadLen = AlgParamUtil.getLong(inputParams, "authDataLen", 0L);
				this.payloadLen = AlgParamUtil.requireLong(inputParams, "payloadLen");
				this.nonce = AlgParamUtil.requireBytesCopy(inputParams, "nonce");
				if (this.nonce.length < 7 || this.nonce.length > 13) {
					throw new InvalidAlgorithmParameterException("Expected between 7 and 13 bytes of nonce.");
				}
			}

		}
	}

	@Override
	public int update(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		this.checkInitialized();
		if (inLen <= 0) {
			return 0;
		}
		int consumed = 0;
		// isLast is true when this input completes the associated data, so its final partial block
		// is zero-padded apart from the payload. Example: aadLen 20, 8 seen, 30 given feeds 12 to
		// the MAC and leaves 18 as payload.
		if (this.aadLen > this.aadProcessed) {
			long remainingAad = this.aadLen - this.aadProcessed;
			if (inLen <= remainingAad) {
				this.macBlocks(in, inOff, inLen, inLen == remainingAad);
				this.aadProcessed += (long) inLen;
				return 0;
			}
			consumed = (int) remainingAad;
			this.macBlocks(in, inOff, (int) remainingAad, true);
			this.aadProcessed += remainingAad;
		}

		// Encryption MACs the plaintext before encrypting it; payload beyond payloadLen is
		// rejected rather than trimmed.
		if (this.opmode == ENCRYPT_MODE) {
			int payloadBytes = inLen - consumed;
			if (payloadBytes > this.payloadLen - this.payloadProcessed) {
				throw new IllegalBlockSizeException("Payload data larger than expected.");
			} else {
				this.macBlocks(in, inOff + consumed, payloadBytes, false);
				consumed += this.ctrEngine.processBytes(in, inOff + consumed, out, outOff, payloadBytes);
				this.payloadProcessed += (long) payloadBytes;
				return payloadBytes;
			}
		} else {
			// Decryption treats input past payloadLen as tag bytes; only the remaining payload is
			// decrypted, and the MAC runs over the recovered plaintext in out.
			int decrypted = 0;
			if (this.payloadProcessed < this.payloadLen) {
				decrypted = inLen - consumed;
				if (this.payloadLen - this.payloadProcessed < (long) decrypted) {
					decrypted = (int) (this.payloadLen - this.payloadProcessed);
				}
				consumed += this.ctrEngine.processBytes(in, inOff + consumed, out, outOff, decrypted);
				this.macBlocks(out, outOff, decrypted, false);
				this.payloadProcessed += (long) decrypted;
			}

			if (this.payloadLen == this.payloadProcessed && consumed < inLen) {
				// Payload is complete, so its last partial block is padded and MACed before tag
				// bytes are taken.
				if (this.pendingLen > 0) {
					this.macBlocks(null, 0, 0, true);
				}
				// More tag bytes than macLen across calls zero the buffer and mark it full, so
				// doFinal compares against zeros.
				if (this.bufferedLen + inLen - consumed > this.macLen) {
					Arrays.fill(this.tagBuffer, 0, this.tagBuffer.length, (byte) 0);
					this.bufferedLen = this.macLen;
					return decrypted;
				}
				int tagBytes = this.macLen;
				if (inLen - consumed < this.macLen) {
					tagBytes = inLen - consumed;
				}
				// The first tag byte rewinds the counter stream to the block that encrypted the
				// tag; later calls continue from bufferedLen.
				if (this.bufferedLen == 0) {
					this.ctrEngine.reInit(null);
				}
				this.ctrEngine.processBytes(in, inOff + consumed, this.tagBuffer, this.bufferedLen, tagBytes);
				this.bufferedLen += tagBytes;
				return decrypted;
			} else {
				return decrypted;
			}
		}
	}

	@Override
	public void updateAAD(byte[] aad, int offset, int length) {
		this.checkInitialized();
		if (length > 0) {
			// Input beyond the declared remainder is rejected; the call that completes the
			// associated data pads it. Example: aadLen 10, 4 processed, length 6 finishes it.
			long remaining = this.aadLen - this.aadProcessed;
			if (length > remaining) {
				throw new IllegalStateException("Associated data is too long: expected " + this.aadLen + " bytes.");
			}
			this.macBlocks(aad, offset, length, remaining == length);
			this.aadProcessed += (long) length;
		}
	}

	private void initWithKey(Key key) {
		// Counters and pending bytes must be cleared before initCbcMac, which may refill
		// pendingBlock with the length prefix.
		this.resetState();
		this.initCbcMac(key);
		this.initCtr(key);
	}

	private void initCtr(Key key) {
		byte[] counter = new byte[BLOCK_SIZE];
		// Flags byte q - 1 with q = 15 - nonce length: a 12-byte nonce gives q = 3 and flags 2,
		// leaving bytes 13 to 15 for the counter.
		counter[0] = (byte) ((15 - this.nonce.length - 1) & 7);
		System.arraycopy(this.nonce, 0, counter, 1, this.nonce.length);
		if (key != null) {
			this.ctrEngine.init(this.opmode, key, this.ivParams(counter), this.random);
		} else {
			this.ctrEngine.reInit(this.ivParams(counter));
		}
		// Skip the first key stream block, which is reserved for the tag
		byte[] discard = new byte[BLOCK_SIZE];
		this.ctrEngine.processBytes(discard, 0, discard, 0, discard.length);
	}

	private void initCbcMac(Key key) {
		if (key != null) {
			// The MAC engine encrypts with a zero IV, so its first output is the encrypted first
			// block.
			this.macEngine.init(ENCRYPT_MODE, key, this.ivParams(new byte[BLOCK_SIZE]), this.random);
		} else {
			this.macEngine.reInit(null);
		}
		long remainingLen = this.payloadLen;
		byte[] block = new byte[BLOCK_SIZE];
		// First-block flags: bit 6 marks associated data, bits 3 to 5 hold (macLen - 2) / 2, bits
		// 0 to 2 hold q - 1. A 12-byte nonce, 16-byte tag and associated data give 64 | 56 | 2 =
		// 122.
		if (this.aadLen > 0L) {
			block[0] = (byte) (block[0] | 64);
		}
		block[0] = (byte) (block[0] | (byte) (((this.macLen - 2) / 2 & 7) << 3));
		block[0] = (byte) (block[0] | (byte) ((15 - this.nonce.length - 1) & 7));
		System.arraycopy(this.nonce, 0, block, 1, this.nonce.length);
		int pos = 1;
		// Writes payloadLen big-endian into the last bytes: 300 puts 1 at index 14 and 44 at index
		// 15.
		for (; remainingLen > 0L; ++pos) {
			block[block.length - pos] = (byte) ((int) (remainingLen & 255L));
			remainingLen >>>= 8;
		}
		this.macEngine.processBlock(block, 0, this.macState, 0);
		// The length prefix is queued so it is MACed with the first associated-data bytes: 2 bytes
		// below 65280, else 0xFF 0xFE and 4 bytes below 2^32, else 0xFF 0xFF and 8 bytes.
		if (this.aadLen >= 1L) {
			if (this.aadLen < 65280L) {
				this.pendingLen = 2;
				this.pendingBlock[0] = (byte) ((int) (this.aadLen >>> 8));
				this.pendingBlock[1] = (byte) ((int) this.aadLen);
			} else if (this.aadLen < 4294967296L) {
				this.pendingLen = 6;
				this.pendingBlock[0] = -1;
				this.pendingBlock[1] = -2;
				ByteUtil.writeInt((int) this.aadLen, this.pendingBlock, 2);
			} else {
				this.pendingLen = 10;
				this.pendingBlock[0] = -1;
				this.pendingBlock[1] = -1;
				ByteUtil.writeLong(this.aadLen, this.pendingBlock, 2);
			}
		}

	}

	private void macBlocks(byte[] data, int offset, int length, boolean isLast) {
		// Pending bytes are placed in front to keep blocks aligned across calls: 2 pending and 30
		// new give 32 bytes, two full blocks.
		byte[] buf = new byte[length + this.pendingLen];
		if (length > 0) {
			System.arraycopy(data, offset, buf, this.pendingLen, length);
		}
		if (this.pendingLen > 0) {
			System.arraycopy(this.pendingBlock, 0, buf, 0, this.pendingLen);
			this.pendingLen = 0;
		}
		int pos = 0;
		while (pos + BLOCK_SIZE <= buf.length) {
			// Chaining happens inside the CBC engine, and each output lands in macState, which
			// holds the latest MAC value after the loop.
			this.macEngine.processBlock(buf, pos, this.macState, 0);
			pos += BLOCK_SIZE;
		}
		if (buf.length > pos) {
			if (isLast) {
				byte[] lastBlock = new byte[BLOCK_SIZE];
				System.arraycopy(buf, pos, lastBlock, 0, buf.length - pos);
				this.macEngine.processBlock(lastBlock, 0, this.macState, 0);
			} else {
				System.arraycopy(buf, pos, this.pendingBlock, 0, buf.length - pos);
				this.pendingLen = buf.length - pos;
			}
		}

	}

	@Override
	public Object clone() {
		// Arrays and sub-engines are reassigned through Cloner because both instances mutate them
		// during update.
		CcmMode copy = (CcmMode) super.clone();
		copy.nonce = Cloner.copyArray(this.nonce);
		copy.macState = Cloner.copyArray(this.macState);
		copy.tagBuffer = Cloner.copyArray(this.tagBuffer);
		copy.pendingBlock = Cloner.copyArray(this.pendingBlock);
		copy.macEngine = (CbcMode) Cloner.cloneObject(this.macEngine);
		copy.ctrEngine = (CtrMode) Cloner.cloneObject(this.ctrEngine);
		return copy;
	}

	@Override
	public void clearSensitiveData() {
		super.clearSensitiveData();
		SensitiveDataClearer.clearBytes(this.nonce);
		SensitiveDataClearer.clear(this.macEngine);
		SensitiveDataClearer.clear(this.ctrEngine);
		this.resetState();
		this.aadLen = 0L;
		this.payloadLen = 0L;
		this.macLen = BLOCK_SIZE;
		// With nonce null, the object needs init with new parameters before reuse, because initCtr
		// reads the nonce length.
		this.nonce = null;
	}

	private AlgInputParams ivParams(byte[] iv) {
		AlgInputParamsImpl inputParams = new AlgInputParamsImpl(this.module);
		inputParams.set("iv", iv);
		return inputParams;
	}
}
