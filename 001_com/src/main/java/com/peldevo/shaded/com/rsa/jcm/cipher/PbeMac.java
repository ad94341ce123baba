/*
 * Computes an HMAC keyed from a password. init stores the PasswordKey, and configure passes the
 * parameters to the key-derivation engine, derives a key of keyBits bits (the digest size by
 * default) and keys the HMAC with the first derived key. Data then goes straight to the HMAC
 * engine, and mac resets that engine for the next message under the same key. reset with
 * parameters repeats the derivation from the stored password.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

public class PbeMac
    extends AbstractCryptoService
    implements MAC {

    private PbeKeyBase kdf;
    private BlockDigest digest;
    private Hmac macEngine;
    /**
     * Kept after init so that reset with new parameters can derive a key again; configure needs it
     * set.
     */
    private PasswordKey password;

    public PbeMac(CryptoContext2 context,
                  Hmac hmacEngine,
                  BlockDigest digestEngine,
                  PbeKeyBase kdfEngine) {

        super(context);

        this.digest = digestEngine;
        this.macEngine = hmacEngine;
        this.kdf = kdfEngine;
    }

    @Override
    public int getMacLength() {
        return macEngine.getMacLength();
    }

    @Override
    public void init(SecretKey key, AlgorithmParams params)
        throws
          InvalidKeyException,
          InvalidAlgorithmParameterException {

        // The type check comes before any state change, so a rejected key leaves the previous
        // password in place.
        if (!(key instanceof PasswordKey)) {
            throw new InvalidKeyException("Expected PasswordKey.");
        }
        this.password = (PasswordKey) key;

        configure(params);
    }

    private void configure(AlgorithmParams params) {

        kdf.setAlgorithmParams(params);

        // Default key size in bits; for example, a 32-byte digest gives 256.
        int digestLength = digest.getDigestSize() * 8;

        AlgInputParams inParams = null;
        if (params instanceof AlgInputParams) {

            inParams = (AlgInputParams) params;

            digestLength = AlgParamUtil.getInt(inParams, "keyBits", digestLength);
        }
        // Only the first derived key is used.
        byte[][] keys = kdf.deriveKeys(digest, password.getPassword(), digestLength, 0);

        macEngine.init(new SecretKeyImpl2(module, keys[0], 0, keys[0].length));
    }

    @Override
    public void init(SecretKey key)
        throws InvalidKeyException {

        try {
            init(key, null);
        } catch (InvalidAlgorithmParameterException ex) {

            // A parameter failure on this path, which passes no parameters, is reported as a key
            // failure.
            throw new InvalidKeyException("Mac algorithm requires parameters.");
        }

    }

    @Override
    public int mac(byte[] out, int offset) {

        int len = macEngine.mac(out, offset);
        // Resetting with null keeps the derived key, so the next message needs no new derivation.
        reset(null);
        return len;
    }

    @Override
    public void reset(AlgorithmParams params) {

        if (params == null) {
            macEngine.reset(null);
        } else {
            configure(params);
        }
        digest.reset();
    }

    @Override
    public void update(byte[] in, int off, int len) {

        macEngine.update(in, off, len);
    }

    @Override
    public boolean verify(byte[] in, int offset, int len) {

        return macEngine.verify(in, offset, len);
    }

    @Override
    public void clearSensitiveData() {

        // Only the reference is dropped; the PasswordKey object itself is not cleared here.
        password = null;
        SensitiveDataClearer.clear(kdf);
        SensitiveDataClearer.clear(digest);
        SensitiveDataClearer.clear(macEngine);
    }

    @Override
    public String getAlg() {
        // With digest alg D and kdf alg K the name is PBHMAC/D/K.
        return ("PBHMAC/" + digest.getAlg() + "/" + kdf.getAlg());
    }

    @Override
    public Object clone() {
        PbeMac c = (PbeMac) super.clone();
        c.macEngine = (Hmac) Cloner.cloneObject(macEngine);
        c.kdf = (PbeKeyBase) Cloner.cloneObject(kdf);
        c.digest = (BlockDigest) Cloner.cloneObject(digest);
        return c;
    }

}
