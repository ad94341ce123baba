/*
 * Cipher that also reports whether it needs an IV and its feedback size.
 */
package com.peldevo.shaded.com.rsa.crypto;

public interface SymmCipher extends Cipher {
    boolean isIVRequired();

    int getFeedbackSize();
}
