/*
 * Carries the lifecycle shared by this package's block-mode ciphers and leaves the per-message
 * state to subclasses through c, d and the mode name from a(). init wipes any message state,
 * checks the mode, keys the transform and takes the parameters before it records the mode. reInit
 * requires a completed init and starts a new message. v doubles as the initialized flag that f
 * checks, and clearSensitiveData resets it to 0.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.IllegalBlockSizeException;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

/**
 * Base of the symmetric cipher modes of this package: holds the block transform {@code t}, the
 * operation {@code v} (1 encrypt, 2 decrypt, 0 before init) and the parameters.
 */
public abstract class ja extends ck implements SymmCipher {

    protected bg t;
    protected int v;
    protected SecureRandom w;
    protected AlgorithmParams u;

    public ja(kb module) {
        super(module);
    }

    /**
     * Sets the block transform.
     */
    public void a(bg engine) {
        t = engine;
    }

    /**
     * This base accepts no padding scheme.
     */
    public abstract void a(o padScheme);

    /**
     * The mode name.
     */
    abstract String a();

    /**
     * Allocates the state for a new message.
     */
    abstract void c();

    /**
     * Wipes the state of the current message.
     */
    abstract void d();

    /**
     * Throws unless init has run.
     */
    void f() {
        if (v == 0) {
            throw new IllegalStateException("Object has not been initialized.");
        }
    }

    @Override
    public void init(int opMode, Key key, AlgorithmParams params, SecureRandom random)
        throws InvalidAlgorithmParameterException, InvalidKeyException {
        // Message state is wiped through d before anything else, even if the mode check then
        // fails.
        d();
        if (opMode != ENCRYPT_MODE && opMode != DECRYPT_MODE) {
            throw new IllegalArgumentException("Invalid opmode");
        }
        // The transform is keyed before the parameters are taken; a subclass can override
        // a(AlgorithmParams) to check them and throw InvalidAlgorithmParameterException.
        a(opMode, key, params, random);
        a(params);
        // v is set only after both steps succeed, so a failed init does not record the new mode.
        v = opMode;
        w = random;
    }

    /**
     * Sets up the block transform.
     */
    protected void a(int opMode, Key key, AlgorithmParams params, SecureRandom random) {
        t.a(opMode, key, params);
    }

    /**
     * Takes the parameters.
     */
    void a(AlgorithmParams params) throws InvalidAlgorithmParameterException {
        u = params;
    }

    /**
     * Starts a new message, with new parameters when params is not null.
     */
    @Override
    public void reInit(AlgorithmParams params) {
        // Throws IllegalStateException before init, or after clearSensitiveData has reset v to 0.
        f();
        d();
        // With null params, the transform and the stored parameters stay as they were and only the
        // message state is reset.
        if (params != null) {
            t.reInit(params);
            a(params);
        }
        c();
    }

    @Override
    public final int doFinal(byte[] input, int inOffset, int len, byte[] output, int outOffset)
        throws BadPaddingException, IllegalBlockSizeException {
        int n = 0;
        // Null input skips update and only finishes the message.
        if (input != null) {
            n = update(input, inOffset, len, output, outOffset);
        }
        // The final output goes right after what update wrote: if update returns 32 and the
        // finishing call writes 16, the method returns 48, with the last 16 bytes at outOffset +
        // 32.
        return n + doFinal(output, outOffset + n);
    }

    @Override
    public void updateAAD(byte[] aad, int offset, int len) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAlg() {
        // With transform name AES and mode name CBC, this gives AES/CBC/NoPad.
        return t.getAlg() + "/" + a() + "/NoPad";
    }

    @Override
    public boolean isIVRequired() {
        return true;
    }

    @Override
    public int getFeedbackSize() {
        return 0;
    }

    @Override
    public int getMaxInputLen() {
        return -1;
    }

    @Override
    public AlgorithmParams getAlgorithmParams() {
        f();
        return u;
    }

    @Override
    public void clearSensitiveData() {
        d();
        TemporaryWiper.clear(t);
        u = null;
        // Putting v back to 0 makes f throw until init runs again.
        v = 0;
        w = null;
    }

    @Override
    public Object clone() {
        ja copy = (ja) super.clone();
        // Only the transform is copied here; u and w keep the references super.clone() left, so
        // the copies share them.
        copy.t = (bg) CloneSupport.cloneOrNull(t);
        return copy;
    }
}
