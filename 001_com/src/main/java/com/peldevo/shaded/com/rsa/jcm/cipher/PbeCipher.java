/*
 * Wraps a symmetric cipher for password-based encryption. init derives a key, and an IV when the
 * derivation returns one, from the PasswordKey through keyDerivation and digest, then initializes
 * the inner cipher with them. After that, update, doFinal and the size queries go straight to the
 * inner cipher, and getAlg joins the derivation, digest and cipher names with the configured key
 * size. clone replaces the three helpers with copies made by ArrayCopier.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

public class PbeCipher extends AbstractCryptoService implements SymmCipher {
    private SymmCipher cipher;
    private PbeKeyBase keyDerivation;
    private BlockDigest digest;
    private final int keyBits;

    public PbeCipher(CryptoContext2 cryptoContext, SymmCipher cipher, PbeKeyBase keyDerivation, BlockDigest digest, int keyBits) {
        super(cryptoContext);
        this.cipher = cipher;
        this.keyDerivation = keyDerivation;
        this.digest = digest;
        this.keyBits = keyBits;
    }

    @Override
    public void updateAAD(byte[] inBuf, int inOffset, int len) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int doFinal(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) throws BadPaddingException, IllegalBlockSizeException {
        return this.cipher.doFinal(in, inOffset, inLen, out, outOffset);
    }

    @Override
    public int doFinal(byte[] out, int outOffset) throws BadPaddingException, IllegalBlockSizeException {
        return this.cipher.doFinal(out, outOffset);
    }

    @Override
    public AlgorithmParams getAlgorithmParams() {
        // Parameters come from the key derivation, not from the inner cipher.
        return this.keyDerivation.getParams(module);
    }

    @Override
    public int getBlockSize() {
        return this.cipher.getBlockSize();
    }

    @Override
    public int getOutputSize(int inLen) {
        return this.cipher.getOutputSize(inLen);
    }

    @Override
    public void init(int mode, Key key, AlgorithmParams param, SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Only a PasswordKey is accepted, because its password feeds the key derivation.
        if (!(key instanceof PasswordKey)) {
            throw new InvalidKeyException("Expected PasswordKey");
        }
        this.keyDerivation.setAlgorithmParams(param);
        // An AlgInputParams entry "keyBits" overrides the key size given at construction.
        int kdfKeyBits = this.keyBits;
        if (param instanceof AlgInputParams) {
            kdfKeyBits = AlgParamUtil.getInt((AlgInputParams) param, "keyBits", this.keyBits);
        }
        int ivSizeInBits2 = 0;
        // The IV size is the block size in bits, doubled when wordSize is 64: an 8-byte block
        // gives 64 bits, or 128 with wordSize 64; ciphers without an IV request 0 bits. The casts
        // from here on require param to be an AlgInputParams.
        if (this.cipher.isIVRequired()) {
            ivSizeInBits2 = this.cipher.getBlockSize() * 8;
            if (AlgParamUtil.getInt((AlgInputParams) param, "wordSize", 0) == 64) {
                ivSizeInBits2 *= 2;
            }
        }
        // deriveKeys returns the key in entry 0; a second entry, when present, is used as the IV
        // below.
        byte[][] kdfKey = this.keyDerivation.deriveKeys(this.digest, ((PasswordKey) key).getPassword(), kdfKeyBits, ivSizeInBits2);
        SecretKeyImpl2 cipherKey = new SecretKeyImpl2(this.module, kdfKey[0], 0, kdfKey[0].length);
        byte[] iv = (byte[]) ((AlgInputParams) param).get("kdfKey");
        // A caller-supplied "kdfKey" array receives a copy of the derived key, so it must be at
        // least as long as that key.
        if (iv != null) {
            System.arraycopy(kdfKey[0], 0, iv, 0, kdfKey[0].length);
        }
        AlgInputParams cipherParams = new AlgInputParamsImpl(this.module);
        // With a derived IV, the IV and effective key bits go to the inner cipher, and the IV is
        // also copied into the caller's "iv" entry, which is created when absent, so the caller
        // can read it back.
        if (kdfKey.length == 2) {
            cipherParams.set("iv", kdfKey[1]);
            cipherParams.set("effectiveKeyBits", this.keyBits);
            byte[] iv2 = (byte[]) ((AlgInputParams) param).get("iv");
            if (iv2 == null) {
                iv2 = new byte[kdfKey[1].length];
                ((AlgInputParams) param).set("iv", iv2);
            }
            System.arraycopy(kdfKey[1], 0, iv2, 0, kdfKey[1].length);
        } else {
            // Without a derived IV, ciphers whose name starts with RC4 get no parameters, and all
            // others reuse whatever "iv" the caller supplied.
            if (this.cipher.getAlg().startsWith("RC4")) {
                cipherParams = null;
            } else {
                cipherParams.set("iv", ((AlgInputParams) param).get("iv"));
            }
        }
        AlgInputParams alg_params = (AlgInputParams) param;
        // Optional "rounds" and "wordSize" values are forwarded only when positive.
        int rounds = AlgParamUtil.getInt(alg_params, "rounds", 0);
        if (rounds > 0) {
            cipherParams.set("rounds", rounds);
        }
        int wordSize = AlgParamUtil.getInt(alg_params, "wordSize", 0);
        if (wordSize > 0) {
            cipherParams.set("wordSize", wordSize);
        }
        this.cipher.init(mode, cipherKey, cipherParams, null);
    }

    @Override
    public int update(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        return this.cipher.update(in, inOffset, inLen, out, outOffset);
    }

    @Override
    public void clearSensitiveData() {
        // Wipes all three helpers, including the inner cipher that holds the derived key.
        SensitiveDataClearer.clear(this.cipher);
        SensitiveDataClearer.clear(this.keyDerivation);
        SensitiveDataClearer.clear(this.digest);
    }

    @Override
    public String getAlg() {
        // Keeps every name segment but the last, each followed by a slash: segments A, B, C with
        // kdf K, digest D and 128 key bits give PBE/K/D/A/B/128, while a single segment A gives
        // PBE/K/D/A/128.
        String[] nameList = StringSplitter.split(this.cipher.getAlg());
        String cipherName = nameList[0] + "/";
        for (int i = 1; i < nameList.length - 1; i++) {
            cipherName = (cipherName + nameList[i]) + "/";
        }
        return "PBE/" + this.keyDerivation.getAlg() + "/" + this.digest.getAlg() + "/" + cipherName + this.keyBits;
    }

    @Override
    public Object clone() {
        PbeCipher clone = (PbeCipher) super.clone();
        clone.cipher = (SymmCipher) ArrayCopier.copy(this.cipher);
        clone.keyDerivation = (PbeKeyBase) ArrayCopier.copy(this.keyDerivation);
        clone.digest = (BlockDigest) ArrayCopier.copy(this.digest);
        return clone;
    }

    @Override
    public int getMaxInputLen() {
        return -1;
    }

    @Override
    public void reInit(AlgorithmParams params) {
        // Resets the digest and reinitializes the inner cipher with null params; the passed params
        // are ignored and the key is not derived again.
        this.digest.reset();
        this.cipher.reInit(null);
    }

    @Override
    public boolean isIVRequired() {
        return this.cipher.isIVRequired();
    }

    @Override
    public int getFeedbackSize() {
        return this.cipher.getFeedbackSize();
    }
}
