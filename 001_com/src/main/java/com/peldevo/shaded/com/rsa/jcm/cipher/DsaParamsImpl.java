package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;

/**
 * DSA domain parameters p, q, g with the seed, counter and digest algorithm used to generate them.
 */
public class DsaParamsImpl extends PqgParameters implements DSAParams {

    /**
     * These generation values keep their Java defaults (0 and null) when a constructor without
     * them is used.
     */
    private int counter;
    private byte[] seed;
    private String digestAlg;

    /**
     * Constructor. p, q, and g are set together with the generation values.
     */
    public DsaParamsImpl(final CryptoContext2 context, final BigNum p, final BigNum q,
                    final BigNum g, final byte[] seed, final int counter, final String digestAlg) {
        super(context, p, q, g);
        this.seed = Cloner.copy(seed);
        this.counter = counter;
        this.digestAlg = digestAlg;
    }

    /**
     * Constructor. Only p, q, and g are set.
     */
    public DsaParamsImpl(final CryptoContext2 context, final BigNum p, final BigNum q, final BigNum g) {
        super(context, p, q, g);
    }

    /**
     * Constructor used when p, q, g are given in encoded form.
     */
    public DsaParamsImpl(final CryptoContext2 context, final byte[] encodedP, final byte[] encodedQ,
                    final byte[] encodedG) {
        super(context, encodedP, encodedQ, encodedG);
    }

    /**
     * Constructor used when p, q, g are given in encoded form, together with the generation values.
     */
    public DsaParamsImpl(final CryptoContext2 context, final byte[] encodedP, final byte[] encodedQ,
                    final byte[] encodedG, final byte[] seed, final int counter, final String digestAlg) {
        // Delegates so the encoded p, q and g are handled in one place, then records the
        // generation values.
        this(context, encodedP, encodedQ, encodedG);
        this.seed = Cloner.copy(seed);
        this.counter = counter;
        this.digestAlg = digestAlg;
    }

    @Override
    public byte[] getSeed() {
        // Callers get Cloner.copy of the seed, not the field itself.
        return Cloner.copy(seed);
    }

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public String getDigestAlg() {
        return digestAlg;
    }
}
