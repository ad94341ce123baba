/*
 * SHA-512/224 digest built on DigestBase: it supplies the algorithm id, a 28-byte output size and
 * its own eight 64-bit initial state values. The compression itself is left to the base class.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SignatureException;

public class Sha512224Digest extends DigestBase {
    private static final byte ALG_ID = 57;
    private static final long INIT_H0 = -8341449602262348382L;
    private static final long INIT_H1 = 8350123849800275158L;
    private static final long INIT_H2 = 2160240930085379202L;
    private static final long INIT_H3 = 7466358040605728719L;
    private static final long INIT_H4 = 1111592415079452072L;
    private static final long INIT_H5 = 8638871050018654530L;
    private static final long INIT_H6 = 4583966954114332360L;
    private static final long INIT_H7 = 1230299281376055969L;
    /**
     * 28 bytes is 224 bits; only this many bytes of the 64-bit state are output.
     */
    private static final int DIGEST_LENGTH2 = 28;

    public Sha512224Digest(CryptoContext2 ctx) {
        super(ctx);
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH2;
    }

    @Override
    public byte getDigestId() throws SignatureException {
        return ALG_ID;
    }

    @Override
    protected void resetState() {
        this.stateA = INIT_H0;
        this.stateB = INIT_H1;
        this.stateD = INIT_H2;
        this.stateE = INIT_H3;
        this.stateF = INIT_H4;
        this.stateG = INIT_H5;
        this.stateH = INIT_H6;
        this.stateI = INIT_H7;
    }

    @Override
    public String getAlg() {
        return "SHA512-224";
    }

    @Override
    public Object clone() {
        // The copy is entirely the base class's; no state specific to this subclass needs copying.
        return super.clone();
    }
}
