/*
 * Implements the shared life cycle of digest-then-sign signatures. An init call clears old state,
 * installs the key through the subclass and records whether the object signs or verifies. update
 * feeds data into the digest. sign or verify finishes the digest and hands the hash to signDigest
 * or verifyDigest. The mode field gates every step, so calls before init, or a sign on an object
 * set up for verifying, throw SignatureException.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SignatureException;

import java.util.Arrays;

/**
 * Base of the module's signatures "digest/scheme": the data goes through the digest (NoDigest
 * hands the data on as it is), and the subclass signs or checks that digest with its key.
 */
abstract class DigestSignature extends AbstractCryptoService implements Signature {

    private static final long serialVersionUID = 1L;

    /**
     * Life-cycle states: NONE until a successful init and again after clearSensitiveData, SIGN or
     * VERIFY otherwise.
     */
    private static final int NONE = 0;
    private static final int SIGN = 1;
    private static final int VERIFY = 2;

    private final String alg;
    private Digest digest;
    private int mode = NONE;
    /**
     * The random source of the last initSign; it is null after a verify init or a clear, and is
     * left for subclasses.
     */
    protected SecureRandom random;

    DigestSignature(KeyData module, String alg, Digest digest) {
        super(module);
        this.alg = alg;
        this.digest = digest;
    }

    /**
     * Takes the key for signing (private key) or verifying (public key); a key of another kind
     * gives InvalidKeyException.
     */
    protected abstract void setKey(Key key, boolean signing) throws InvalidKeyException;

    /**
     * Writes the signature of the digest at out[offset] and returns its length.
     */
    protected abstract int signDigest(byte[] hash, byte[] out, int offset);

    protected abstract boolean verifyDigest(byte[] hash, byte[] sig, int offset, int length);

    /**
     * Drops the key material the subclass holds.
     */
    protected abstract void clearKey();

    @Override
    public void initVerify(PublicKey key) throws InvalidKeyException {
        initVerify(key, null);
    }

    @Override
    public void initVerify(PublicKey key, AlgorithmParams params) throws InvalidKeyException {
        init(key, false, null);
    }

    @Override
    public void initSign(PrivateKey key) throws InvalidKeyException {
        initSign(key, null, null);
    }

    @Override
    public void initSign(PrivateKey key, AlgorithmParams params) throws InvalidKeyException {
        initSign(key, params, null);
    }

    @Override
    public void initSign(PrivateKey key, SecureRandom rand) throws InvalidKeyException {
        initSign(key, null, rand);
    }

    @Override
    public void initSign(PrivateKey key, AlgorithmParams params, SecureRandom rand) throws InvalidKeyException {
        init(key, true, rand);
    }

    private void init(Key key, boolean signing, SecureRandom rand) throws InvalidKeyException {
        // Clearing first resets the digest, drops any old key and sets mode to NONE. mode changes
        // only after setKey returns, so a rejected key leaves the object uninitialized.
        clearSensitiveData();
        random = rand;
        setKey(key, signing);
        mode = signing ? SIGN : VERIFY;
    }

    /**
     * The schemes take no parameters: only the data given so far is dropped.
     */
    @Override
    public void reInit(AlgorithmParams newParams) {
        // Key and mode stay as they are, so data can be fed again straight away.
        digest.reset();
    }

    @Override
    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    @Override
    public void update(byte[] data, int offset, int dataSize) {
        if (mode == NONE) {
            throw new SignatureException("Signature has not been initialized.");
        }
        digest.update(data, offset, dataSize);
    }

    @Override
    public byte[] sign() {
        // The buffer holds the full signature size. A shorter result, say 70 of 72 bytes, is
        // copied down to 70.
        byte[] out = new byte[getSignatureSize()];
        int len = sign(out, 0);
        return len == out.length ? out : Arrays.copyOf(out, len);
    }

    @Override
    public int sign(byte[] signatureBuffer, int offset) {
        if (mode != SIGN) {
            throw new SignatureException("Signature has not been initialized for signing.");
        }
        byte[] hash = finish();
        // The hash is wiped in finally, even when signDigest throws.
        try {
            return signDigest(hash, signatureBuffer, offset);
        } finally {
            SensitiveDataClearer.clearBytes(hash);
        }
    }

    @Override
    public boolean verify(byte[] signArray) {
        return verify(signArray, 0, signArray.length);
    }

    @Override
    public boolean verify(byte[] signArray, int offset, int length) {
        if (mode != VERIFY) {
            throw new SignatureException("Signature has not been initialized for verifying.");
        }
        // Each verify consumes the data fed so far, so another verify needs fresh update calls.
        return verifyDigest(finish(), signArray, offset, length);
    }

    /**
     * The digest of the data given since init or the last signature; the digest starts anew.
     */
    private byte[] finish() {
        // Sized by the digest, for example 32 bytes for SHA-256.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.digest(hash, 0);
        return hash;
    }

    /**
     * The digest's name, the first part of the algorithm string.
     */
    String getDigestAlg() {
        return digest.getAlg();
    }

    @Override
    public String getAlg() {
        return alg;
    }

    @Override
    public void clearSensitiveData() {
        digest.reset();
        clearKey();
        random = null;
        // With mode back at NONE, update, sign and verify throw until the next init.
        mode = NONE;
    }

    @Override
    public Object clone() {
        DigestSignature copy = (DigestSignature) super.clone();
        // The digest is cloned so that the copy and the original take in data separately; other
        // fields stay as super.clone leaves them.
        copy.digest = (Digest) digest.clone();
        return copy;
    }
}
