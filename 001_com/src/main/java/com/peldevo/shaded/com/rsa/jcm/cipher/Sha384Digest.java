package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The SHA-384 digest, built on {@link Sha512Digest} with its own initial
 * state and a 48-byte output.
 * <p>
 * {@code Sha384Digest} uses a 128-byte block size.
 */
public class Sha384Digest extends Sha512Digest {
    /** Pad byte value. */
    public static final byte PAD_BYTE = 0x36;
    /**
     * The initial state words are written as signed decimal longs. resetState loads H0..H7 in
     * order.
     */
    private static final long INIT_H0 = -3766243637369397544L;
    private static final long INIT_H1 = 7105036623409894663L;
    private static final long INIT_H2 = -7973340178411365097L;
    private static final long INIT_H3 = 1526699215303891257L;
    private static final long INIT_H4 = 7436329637833083697L;
    private static final long INIT_H5 = -8163818279084223215L;
    private static final long INIT_H6 = -2662702644619276377L;
    private static final long INIT_H7 = 5167115440072839076L;

    /** The message digest length of {@code Sha384Digest} in bytes. */
    private static final int DIGEST_LENGTH = 48;

    /**
     * @param ctx ctx
     */
    public Sha384Digest(final CryptoContext2 ctx) {
        super(ctx);
    }

    @Override
    public int getDigestSize() {
        // Only 48 bytes are reported. The block size stays 128, as getBlockSize shows.
        return DIGEST_LENGTH;
    }

    @Override
    public byte getDigestId() {
        return PAD_BYTE;
    }

    @Override
    protected void resetState() {
        // The state fields receive INIT_H0..INIT_H7 in this order. Changing the order changes
        // every digest.
        stateA = INIT_H0;
        stateB = INIT_H1;
        stateD = INIT_H2;
        stateE = INIT_H3;
        stateF = INIT_H4;
        stateG = INIT_H5;
        stateH = INIT_H6;
        stateI = INIT_H7;
    }

     @Override
    public int getBlockSize() {
        return 128;
    }

     @Override
    public String getAlg() {
        return "SHA384";
    }

    @Override
    public Object clone() {
        return super.clone();
    }
}
