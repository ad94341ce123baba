/*
 * Electronic codebook mode over PaddedBlockCipher, which only supplies the mode name and declares
 * that no IV is needed.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class EcbCipher extends PaddedBlockCipher {

    public EcbCipher(CryptoContext2 ctx) {
        super(ctx);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isIVRequired() {
        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    String getMode() {
        return "ECB";
    }

}
