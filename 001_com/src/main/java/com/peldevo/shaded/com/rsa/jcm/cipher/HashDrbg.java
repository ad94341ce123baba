/*
 * A Hash_DRBG random bit generator in which key holds the working value V and state the constant
 * C, both built from seed material with a hash derivation function. initEngine and reseed rebuild
 * V and C and set reseedCounter to 1. generateBytes mixes any buffered additional input into V,
 * expands V into output with hashDerive, and then advances V by adding a hash of V, C and the
 * counter. hashDerive compares each output block with the previous one and keeps the last block in
 * entropyInput for the next call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;

public class HashDrbg extends DrbgBase {
	private int seedLength;
	/**
	 * Seed lengths in bits: 440 for SHA1, SHA224, SHA256 and the truncated SHA512 forms, 888 for
	 * SHA384 and SHA512; any other name is rejected.
	 */
	private static final int SHORT_SEED_LENGTH = 440;
	private static final int LONG_SEED_LENGTH = 888;

	/**
	 * Constructs hash-based deterministic random bit generator.
	 * @param context the cryptographic module instance.
	 * @param securityStrength desired security strength in bits.
	 * @param digestToUse the block digest to use.
	 */
	public HashDrbg(CryptoContext2 context,int securityStrength,BlockDigest digestToUse) {
		super(context,securityStrength,digestToUse);
		this.digest = digestToUse;
		this.setSeedLength(digestToUse.getAlg());
	}

	@Override
	void initEngine() throws InvalidKeyException {
		// V = hash_df(seed), then C = hash_df(0x00 || V).
		byte[] newKey = DrbgUtil.hashDf(this.digest,this.initialSeed,this.seedLength);
		byte[] newState = DrbgUtil.hashDf(this.digest,ByteUtils.append(new byte[]{0},newKey,0,newKey.length,true),this.seedLength);
		this.nonce = null;
		this.key = newKey;
		this.state = newState;
		this.reseedCounter = 1L;
	}

	@Override
	void zeroizeState() {
		super.zeroizeState();
	}

	@Override
	void runSelfTest() {
		DrbgSelfTest.runSelfTests(DrbgType.HASHDRBG);
	}

	@Override
	void generateBytes(byte[] out,int offset,int length) throws InvalidAlgorithmParameterException,InvalidKeyException {
		int digestSize = this.digest.getDigestSize();
		byte[] inputHash = new byte[digestSize];
		byte[] stateHash = new byte[digestSize];
		byte[] sum = new byte[this.key.length];
		byte[] derived = null;

		try {
			this.checkReseed(length);
			// With buffered additional input, V becomes V + Hash(0x02 || V || input), added
			// big-endian.
			if(this.bufferLength > 0) {
				this.digest.update(new byte[]{2},0,1);
				this.digest.update(this.key,0,this.key.length);
				this.digest.update(this.buffer,0,this.bufferLength);
				this.digest.digest(inputHash,0);
				this.key = ByteUtils.addBigEndian(this.key,this.key.length,inputHash,inputHash.length);
			}

			// Output is taken from V before V is advanced.
			derived = this.hashDerive(this.digest,this.key,this.seedLength,length);
			// V becomes V + Hash(0x03 || V) + C + reseedCounter, each added big-endian; the
			// counter then increments.
			this.digest.update(new byte[]{3},0,1);
			this.digest.update(this.key,0,this.key.length);
			this.digest.digest(stateHash,0);
			sum = ByteUtils.addBigEndian(this.key,this.key.length,stateHash,stateHash.length);
			sum = ByteUtils.addBigEndian(sum,sum.length,this.state,this.state.length);
			byte[] counterBytes = ByteUtil.toBytes(this.reseedCounter);
			sum = ByteUtils.addBigEndian(sum,sum.length,counterBytes,counterBytes.length);
			System.arraycopy(sum,0,this.key,0,sum.length);
			++this.reseedCounter;
			System.arraycopy(derived,0,out,offset,length);
			this.clearBuffer();
		} finally {
			SensitiveDataClearer.clearBytes(inputHash);
			SensitiveDataClearer.clearBytes(stateHash);
			SensitiveDataClearer.clearBytes(sum);
			SensitiveDataClearer.clearBytes(derived);
		}

	}

	@Override
	void reseed() {
		// Entropy is requested at the security strength, with (256 + 7) / 8 = 32 as the length for
		// 256 bits.
		byte[] entropy = this.getEntropy(this.securityStrength,(this.securityStrength + 7) / 8);
		// Seed material is 0x01 || V || entropy || additional input; it must differ from earlier
		// material before V and C are rebuilt as in initEngine.
		byte[] seedMaterial = ByteUtils.concatWithLengths(new byte[][]{new byte[]{1},this.key,entropy,this.buffer},new int[]{1,this.key.length,entropy.length,this.bufferLength});
		this.checkSeedDistinct(seedMaterial);
		byte[] newKey = DrbgUtil.hashDf(this.digest,seedMaterial,this.seedLength);
		this.key = newKey;
		this.state = DrbgUtil.hashDf(this.digest,ByteUtils.append(new byte[]{0},newKey,0,newKey.length,true),this.seedLength);
		this.reseedCounter = 1L;
		this.clearBuffer();
	}

	@Override
	AbstractDrbg create(CryptoContext2 context,int strength,BlockDigest digestToUse) {
		return new HashDrbg(context,strength,digestToUse);
	}

	private void setSeedLength(String alg) throws InvalidAlgorithmParameterException {
		if(!alg.equals("SHA384") && !alg.equals("SHA512")) {
			if(!alg.equals("SHA1") && !alg.equals("SHA224") && !alg.equals("SHA512-224") && !alg.equals("SHA256") && !alg.equals("SHA512-256")) {
				throw new InvalidAlgorithmParameterException("Seedlen not supported.");
			}

			this.seedLength = SHORT_SEED_LENGTH;
		} else {
			this.seedLength = LONG_SEED_LENGTH;
		}

	}

	@Override
	int getOutputLength() {
		return this.digest.getDigestSize();
	}

	int getSeedLength() {
		return this.seedLength;
	}

	byte[] hashDerive(BlockDigest hashDigest,byte[] seed,int seedLen,int outLen) {
		byte[] out = new byte[outLen];
		int digestSize = hashDigest.getDigestSize();
		byte[] data = seed;
		int filled = 0;
		// Starts from the block kept by the prior call, so the first new block is also checked
		// against it.
		byte[] previous = this.entropyInput;

		while(filled < outLen) {
			hashDigest.update(data,0,data.length);
			byte[] block = new byte[digestSize];
			hashDigest.digest(block,0);
			// Each block is compared with the one before it
			if(this.selfTested) {
				SelfTestHooks.checkBytes(previous,0,block,0,digestSize);
				SensitiveDataClearer.clearBytes(previous);
			}

			// In FIPS mode, a block produced while selfTested is false only primes the comparison
			// and is not copied out; selfTested is then set, so later blocks are used.
			if(this.selfTested || !this.fipsEnabled) {
				// Takes at most one digest of output: 20 bytes requested from a 32-byte digest
				// takes 20.
				int count = Math.min(digestSize,outLen - filled);
				System.arraycopy(block,0,out,filled,count);
				filled += count;
			}

			this.selfTested = true;
			previous = block;
			// Each next block hashes the data incremented by one.
			data = ByteUtils.increment(data);
		}

		this.entropyInput = previous;
		return out;
	}
}
