/*
 * Runs a cipher in CFB mode, delegating the keystream and feedback work to processFeedback in the
 * base class, with the feedback size set at construction.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public class CfbMode extends CipherModeBase {
    public CfbMode(CryptoContext2 cryptoContext, int feedbackSize) {
        super(cryptoContext);
        setFeedbackSize(feedbackSize);
    }

    @Override
    String getModeName() {
        return "CFB";
    }

    @Override
    public int update(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        checkInitialized();
        // When encrypting, the feedback is taken from the output, since the ciphertext is what is
        // fed back.
        if (this.opMode == ENCRYPT_MODE) {
            return processFeedback(in, inOffset, out, outOffset, out, outOffset, inLen);
        }
        // The input is needed as feedback, so copy it when processing in place
        int actualInOff = inOffset;
        byte[] actualIn = in;
        // Only the same array reference is detected; writing output into it would otherwise
        // overwrite ciphertext before it served as feedback.
        if (in == out) {
            actualIn = new byte[inLen];
            System.arraycopy(in, inOffset, actualIn, 0, inLen);
            actualInOff = 0;
        }
        return processFeedback(in, inOffset, out, outOffset, actualIn, actualInOff, inLen);
    }
}
