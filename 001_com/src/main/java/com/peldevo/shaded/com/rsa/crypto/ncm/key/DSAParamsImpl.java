package com.peldevo.shaded.com.rsa.crypto.ncm.key;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEPKeyContext;
import com.peldevo.shaded.com.rsa.crypto.ncm.ccme.CCMEParameters;

/**
 ******************************************************************************
 * Provides a DSAParams wrapper for Crypto-J implementation for a native JSAFE
 * or RSA BSAFE for Java module.
 ******************************************************************************
 */
public class DSAParamsImpl extends CCMEParameters implements DSAParams {

    private BigNum p;
    private BigNum q;
    private BigNum g;
    private byte[] encoding;
    /**
     * -1 marks the counter as not yet known, which makes getCounter() ask the native object.
     */
    protected int counter = -1;

    private byte[] seed;

    /**
     * Used by the DSAParamGenerator class.
     * 
     * @param module the cryptographic module used to perform operations for
     *        these parameters
     */
    protected DSAParamsImpl(CryptoModuleImpl module) {
        // No native object is created here; the generator fills this object through
        // generateNative.
        super(module);
    }

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        these parameters
     * @param p the p value as bytes
     * @param q the q value as bytes
     * @param g the g value as bytes
     * @param seed the seed value as bytes
     * @param counter the counter value
     * @param digest the name of the message digest (not used)
     */
    public DSAParamsImpl(CryptoModuleImpl module, byte[] p, byte[] q, byte[] g, byte[] seed,
            int counter, String digest) {
        super(module);
        this.encoding = seed;
        // Storing the counter here means getCounter() never queries the native object, unless the
        // value given is -1.
        this.counter = counter;
        createObject(module.getPKeyContext(), module.getConfigBytes(), p, q, g, counter, seed);
    }

    /**
     * Constructor.
     * 
     * @param module the cryptographic module used to perform operations for
     *        these parameters
     * @param p the p value as bytes
     * @param q the q value as bytes
     * @param g the g value as bytes
     */
    public DSAParamsImpl(CryptoModuleImpl module, byte[] p, byte[] q, byte[] g) {
        super(module);
        // There is no seed and the counter is -1, so getSeed() and getCounter() query the native
        // object.
        createObject(module.getPKeyContext(), module.getConfigBytes(), p, q, g, -1, null);
    }

    /**
     * Recreates the native resources from the cached encoding if the handle is
     * null, and returns this object.
     * 
     * @return this object.
     */
    @Override
    public CCMEParameters recreateParams() {
        // Rebuilds only when the handle is gone, such as after cache() and destroy(); an existing
        // handle is reused.
        if (isHandleNull()) {
            createObjectEncoded(cryptoModule.getPKeyContext(), cryptoModule.getConfigBytes(),
                    cachedEncoding, 6);
        }
        return this;
    }

    /**
     * Returns the value p as a BigNum object.
     */
    @Override
    public synchronized BigNum getP() {
        if (p == null) {
            // With no handle and no stored value, an empty number is returned but not stored, so a
            // later call can still read p.
            if (isHandleNull()) {
                return new OctetBigNum();
            }
            byte[] bytes = getPNative();
            // A null native result leaves p null, so null is returned and the next call asks the
            // native object again.
            p = (bytes == null) ? null : new OctetBigNum(bytes);
        }
        return p;
    }

    /**
     * Returns the value q as a BigNum object.
     */
    @Override
    public synchronized BigNum getQ() {
        if (q == null) {
            if (isHandleNull()) {
                return new OctetBigNum();
            }
            byte[] bytes = getQNative();
            q = (bytes == null) ? null : new OctetBigNum(bytes);
        }
        return q;
    }

    /**
     * Returns the value g as a BigNum object.
     */
    @Override
    public synchronized BigNum getG() {
        if (g == null) {
            if (isHandleNull()) {
                return new OctetBigNum();
            }
            byte[] bytes = getGNative();
            g = (bytes == null) ? null : new OctetBigNum(bytes);
        }
        return g;
    }

    /**
     * Returns the seed value as bytes.
     */
    @Override
    public synchronized byte[] getSeed() {
        // Without a handle, this returns the stored seed, which may be null.
        if ((seed == null) && (!isHandleNull())) {
            byte[] bytes = getSeedNative();
            seed = (bytes == null) ? null : bytes;
        }
        return seed;
    }

    /**
     * Returns the counter value as an int.
     */
    @Override
    public synchronized int getCounter() {
        // A native counter of -1 is not distinguishable from unknown, so it is re-read on each
        // call.
        if (counter == -1) {
            if (isHandleNull()) {
                return counter;
            }
            counter = getCounterNative();
        }
        return counter;
    }

    /**
     * Returns the digest algorithm used to generate and verify these
     * parameters.
     */
    @Override
    public String getDigestAlg() {
        // Always null; no digest name is kept by these params.
        return null;
    }

    private native byte[] getPNative();

    private native byte[] getQNative();

    private native byte[] getGNative();

    private native byte[] getSeedNative();

    private native int getCounterNative();

    private native void createObject(CCMEPKeyContext pKeyContext, byte[] base, byte[] p, byte[] q,
            byte[] g, int c, byte[] s);

    @Override
    public void cache() {
        // Reads every value while the native handle still exists. The generators call this right
        // before destroy(), after which the getters return these stored fields.
        getP();
        getQ();
        getG();
        getSeed();
        getCounter();
        getBinaryEncoding();
    }

    @Override
    public void release() {
        // Always throws for this class.
        throw new UnsupportedOperationException();
    }

}
