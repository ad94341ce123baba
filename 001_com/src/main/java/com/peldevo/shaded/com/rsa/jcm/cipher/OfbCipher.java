/*
 * Output feedback mode over CipherModeBase; the constructor fixes the shift size, and update
 * checks initialization before passing input to processData.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class OfbCipher extends CipherModeBase {


    public OfbCipher(CryptoContext2 ctx, int shiftSize) {
        super(ctx);
        setShiftSize(shiftSize);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    String getModeName() {
        return "OFB";
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int update(byte[] in, int inOff, int inLen, byte[] out,
            int outOff) {
        checkInitialized();
        // Passes null and 0 for the extra buffer and offset, and returns whatever count
        // processData reports.
        return processData(in, inOff, out, outOff, null, 0, inLen);
    }

}
