/*
 * Runs the message flow for its subclasses. init sets up encryption or decryption. For encryption
 * it makes an ephemeral key pair, keeps its encoded point in f and derives the secret at once. For
 * decryption it only sizes f, and the secret waits for the point-collecting a(in, off, len).
 * update and doFinal check b and hand off to the abstract a(...) hooks when decrypting and b(...)
 * hooks when encrypting. a(length, counter, offset) derives key material from the secret, and a()
 * resets the per-message state used by reInit.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.KeyAgreement;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Key-agreement state of the ECIES ciphers of this package (as {@link IESCipher} holds it for the
 * others). Encryption derives the shared secret at init from a fresh ephemeral key pair, whose
 * encoded public point {@code f} leads the output; decryption derives it once a(in, off, len) has
 * collected the peer's point from the input. Key material comes from the KDF
 * hash(secret || counter || sharedData1); {@code r} is the next counter and {@code s} the offset
 * into its block.
 */
public abstract class fj extends ck implements Cipher {

    private static final String NOT_INITIALIZED_MSG = "Object not initialized.";

    /** The digest of the KDF. */
    MessageDigest q;
    /** The MAC over the ciphertext. */
    et n;
    /** The key agreement. */
    KeyAgreement j;
    /** The encoded ephemeral public point. */
    byte[] f;
    /** Shared data 1 goes into the KDF, shared data 2 into the MAC. */
    byte[] k;
    byte[] l;
    /** KDF counter of the next key stream block and offset into it. */
    int r = 1;
    /**
     * s is the offset into the current KDF block; a() sets it to 0 and sets r back to 1 for each
     * message.
     */
    int s;
    /** True once init has succeeded. */
    boolean b;

    /**
     * Picks which pair of abstract hooks update and doFinal call.
     */
    private boolean decrypting;
    private Key key;
    private SecureRandom random;
    private ECParamsImpl keyParams;
    /**
     * Null until encryption init or a complete peer point; a() wipes it and drops it.
     */
    private byte[] sharedSecret;
    /**
     * The number of bytes of the peer's point already held in f during decryption.
     */
    private int bufferedLen;

    fj(kb module) {
        super(module);
    }

    /** Encrypt update. */
    abstract int b(byte[] in, int inOffset, int inLength, byte[] out, int outOffset);

    /** Decrypt update. */
    abstract int a(byte[] in, int inOffset, int inLength, byte[] out, int outOffset);

    /** Encrypt final. */
    abstract int b(byte[] out, int outOffset) throws CryptoException;

    /** Decrypt final. */
    abstract int a(byte[] out, int outOffset) throws CryptoException;

    @Override
    public int update(byte[] in, int offset, int len, byte[] out, int outOff) {
        if (!b) {
            throw new IllegalStateException(NOT_INITIALIZED_MSG);
        }
        return decrypting ? a(in, offset, len, out, outOff) : b(in, offset, len, out, outOff);
    }

    @Override
    public int doFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff)
        throws BadPaddingException, IllegalBlockSizeException {
        int written = 0;
        // A null input skips update, so only the final output is produced.
        if (in != null) {
            written = update(in, inOff, inLen, out, outOff);
        }
        // The final output is written straight after whatever update produced.
        return written + doFinal(out, outOff + written);
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws BadPaddingException, IllegalBlockSizeException {
        if (!b) {
            throw new IllegalStateException(NOT_INITIALIZED_MSG);
        }
        try {
            // A CryptoException from a hook becomes BadPaddingException when decrypting and
            // IllegalBlockSizeException when encrypting.
            return decrypting ? a(out, outOff) : b(out, outOff);
        } catch (CryptoException e) {
            if (decrypting) {
                throw new BadPaddingException(e.getMessage());
            }
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }

    @Override
    public int getBlockSize() {
        return 0;
    }

    @Override
    public int getMaxInputLen() {
        return -1;
    }

    /**
     * Mode 1 takes the recipient's EC public key, mode 2 the recipient's EC private key.
     */
    @Override
    public void init(int mode, Key initKey, AlgorithmParams params, SecureRandom rng)
        throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (mode != ENCRYPT_MODE && mode != DECRYPT_MODE) {
            throw new IllegalArgumentException("Invalid opmode");
        }
        // Clearing first drops any earlier message and shared data, so nothing from a previous
        // init is kept when params is null.
        clearSensitiveData();
        // random must be set before initEncrypt, which hands it to the key pair generator.
        random = rng;
        if (mode == ENCRYPT_MODE) {
            if (!(initKey instanceof ECPublicKey)) {
                throw new InvalidKeyException("Expected public key of type EC.");
            }
            initEncrypt((ECPublicKey) initKey);
        } else {
            if (!(initKey instanceof ECPrivateKey)) {
                throw new InvalidKeyException("Expected private key of type EC.");
            }
            // The private key goes into the agreement now; doPhase waits until the peer's point
            // has been read.
            key = initKey;
            keyParams = (ECParamsImpl) ((ECPrivateKey) initKey).getParams();
            j.init(initKey);
            // f becomes the buffer for the incoming point, sized to the curve's encoded point
            // length.
            f = new byte[keyParams.getEcCurve().getEncodedPointLength()];
            b = true;
            decrypting = true;
        }
        // When params is null, k and l stay null as clearSensitiveData left them.
        if (params != null) {
            if (!(params instanceof AlgInputParams)) {
                throw new InvalidAlgorithmParameterException("Parameters object invalid for algorithm.");
            }
            k = (byte[]) ((AlgInputParams) params).get("sharedData1");
            l = (byte[]) ((AlgInputParams) params).get("sharedData2");
        }
    }

    private void initEncrypt(ECPublicKey publicKey) {
        key = publicKey;
        // A fresh ephemeral key pair is made on the recipient's curve parameters for each init.
        EcKeyPairGenerator generator = new EcKeyPairGenerator((KeyData) c);
        generator.initialize(publicKey.getParams(), random);
        KeyPair pair = generator.generate(false);
        try {
            f = ((ECPublicKey) pair.getPublic()).getPublicPoint().getEncoded();
            j.init(pair.getPrivate());
            // The ephemeral private key is combined with the recipient's public key, so the secret
            // is ready before any data.
            j.doPhase(publicKey, true);
            sharedSecret = j.getSecret();
            b = true;
            decrypting = false;
        } finally {
            // The ephemeral pair is cleared on every path; only f and the shared secret remain.
            SensitiveDataClearer.clear(pair);
        }
    }

    @Override
    public void updateAAD(byte[] src, int offset, int length) {
        throw new UnsupportedOperationException();
    }

    /**
     * The shared data as parameters, or null when none is set.
     */
    @Override
    public AlgorithmParams getAlgorithmParams() {
        if (k == null && l == null) {
            return null;
        }
        // A new parameter object is made on each call, and the held arrays are set into it.
        AlgInputParams ap = new az(c);
        if (k != null) {
            ap.set("sharedData1", k);
        }
        if (l != null) {
            ap.set("sharedData2", l);
        }
        return ap;
    }

    /**
     * Starts a new message with the same key, and new shared data when params is not null.
     */
    @Override
    public void reInit(AlgorithmParams params) {
        if (!b) {
            throw new IllegalStateException("Object has not been initialized.");
        }
        // Mode, key, params and random are captured first, because init calls clearSensitiveData,
        // which nulls random and the shared data.
        int mode = decrypting ? DECRYPT_MODE : ENCRYPT_MODE;
        Key initKey = key;
        // With no new params, the current shared data carry over through getAlgorithmParams.
        AlgorithmParams p = params == null ? getAlgorithmParams() : params;
        SecureRandom rng = random;
        a();
        init(mode, initKey, p, rng);
    }

    /**
     * Clears the state of the current message; keys, digest, key agreement, MAC and shared data
     * stay.
     */
    void a() {
        // Wiped before being dropped; f is wiped in place and rebuilt by the next init.
        SensitiveDataClearer.clearBytes(sharedSecret);
        SensitiveDataClearer.clearBytes(f);
        sharedSecret = null;
        r = 1;
        s = 0;
        bufferedLen = 0;
        // With b false, update and doFinal throw until init runs again.
        b = false;
    }

    @Override
    public void clearSensitiveData() {
        a();
        SensitiveDataClearer.clear(q);
        SensitiveDataClearer.clear(j);
        SensitiveDataClearer.clear(n);
        // The shared data arrays came from the caller's params and are dropped, not wiped.
        k = null;
        l = null;
        keyParams = null;
        random = null;
    }

    /**
     * The digest, MAC and key agreement names, for example "SHA1/SHA1/ECDH".
     */
    String b() {
        // The middle part is the second element StringSplitter.split gives for the MAC's name.
        return q.getAlg() + "/" + StringSplitter.split(n.getAlg())[1] + "/" + j.getAlg();
    }

    @Override
    public Object clone() {
        fj copy = (fj) super.clone();
        // The clone gets its own key, buffers, agreement, MAC and digest; random and keyParams
        // stay shared with the original.
        copy.key = (Key) Cloner.cloneObject(key);
        copy.f = Cloner.copyBytes(f);
        copy.sharedSecret = Cloner.copyBytes(sharedSecret);
        copy.k = Cloner.copyBytes(k);
        copy.l = Cloner.copyBytes(l);
        copy.j = (KeyAgreement) Cloner.cloneObject(j);
        copy.n = (et) Cloner.cloneObject(n);
        copy.q = (MessageDigest) Cloner.cloneObject(q);
        return copy;
    }

    /**
     * Copies the whole state into other, a new instance of the same class.
     */
    void a(Object other) {
        // Unlike clone, this fills an existing instance, and it also copies the mode, the counters
        // and the buffered length; random and keyParams are shared.
        fj t = (fj) other;
        t.c = c;
        t.key = (Key) Cloner.cloneObject(key);
        t.b = b;
        t.decrypting = decrypting;
        t.random = random;
        t.f = Cloner.copyBytes(f);
        t.bufferedLen = bufferedLen;
        t.sharedSecret = Cloner.copyBytes(sharedSecret);
        t.k = Cloner.copyBytes(k);
        t.l = Cloner.copyBytes(l);
        t.keyParams = keyParams;
        t.r = r;
        t.s = s;
        t.j = (KeyAgreement) Cloner.cloneObject(j);
        t.n = (et) Cloner.cloneObject(n);
        t.q = (MessageDigest) Cloner.cloneObject(q);
    }

    /**
     * length bytes of key material: the KDF blocks from counter on, skipping the first
     * baseOffset bytes.
     */
    byte[] a(int length, int counter, int baseOffset) {
        // Example: with a 20-byte digest, baseOffset 5 and length 30, ceil(35 / 20) = 2 blocks
        // give 40 bytes, and bytes 5 to 34 are returned.
        int size = q.getDigestSize();
        byte[] blocks = new byte[((baseOffset + length + size - 1) / size) * size];
        try {
            for (int pos = 0; pos < blocks.length; pos += size) {
                // Each block is the digest of the secret, the 4 bytes intToBytes gives for
                // counter, and shared data 1; counter++ gives each block the next counter.
                q.reset();
                q.update(sharedSecret, 0, sharedSecret.length);
                q.update(ByteUtil.intToBytes(counter++), 0, 4);
                if (k != null) {
                    q.update(k, 0, k.length);
                }
                q.digest(blocks, pos);
            }
            byte[] out = new byte[length];
            // The caller owns the returned array; the full block buffer is wiped in finally.
            System.arraycopy(blocks, baseOffset, out, 0, length);
            return out;
        } finally {
            SensitiveDataClearer.clearBytes(blocks);
        }
    }

    /**
     * Collects the peer's encoded ephemeral point, which may arrive over several calls. Returns 0
     * while it is incomplete or when the point is not on the curve; once complete, the number of
     * bytes of this call that belonged to the point.
     */
    int a(byte[] in, int inOff, int len) {
        // Example: with a 65-byte point and 40 bytes held, a 20-byte call is all buffered and
        // returns 0, while a 30-byte call uses 25 and returns 25.
        if (len < f.length - bufferedLen) {
            System.arraycopy(in, inOff, f, bufferedLen, len);
            bufferedLen += len;
            return 0;
        }
        int used = f.length - bufferedLen;
        System.arraycopy(in, inOff, f, bufferedLen, used);
        // The point is decoded from f on the private key's curve.
        ECPublicKey pubKey = new ECPublicKeyImpl2((KeyData) c,
            new GroupElement(new EcPoint(keyParams.getEcCurve(), f, 0, f.length)), keyParams);
        try {
            // A point off the curve returns 0, the same as an incomplete one, and no secret is
            // derived.
            if (!((GroupElement) pubKey.getPublicPoint()).isOnCurve()) {
                return 0;
            }
            // For decryption, this is the only place where the shared secret is set.
            j.doPhase(pubKey, true);
            sharedSecret = j.getSecret();
            return used;
        } catch (InvalidKeyException e) {
            // A rejected key also returns 0 and leaves sharedSecret null.
            return 0;
        } finally {
            // The temporary public key is cleared on every path.
            pubKey.clearSensitiveData();
        }
    }
}
