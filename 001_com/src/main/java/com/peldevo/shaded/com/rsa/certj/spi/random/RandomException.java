package com.peldevo.shaded.com.rsa.certj.spi.random;

import com.peldevo.shaded.com.rsa.certj.CertJException;

/**
 * A <code>RandomException</code> is thrown by implementations of
 * <code>RandomInterface</code> when they are unable to obtain or update
 * a <code>JSAFE_SecureRandom</code> object.
 *
 * @see RandomInterface
 * @see com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecureRandom
 */
public class RandomException extends CertJException {

    /**
     * Creates a new <code>RandomException</code> object with a text description
     * of the exception.
     *
     * @param text A text description of the <code>RandomException</code>
     */
    public RandomException (String text) {
        // Only a message constructor exists, so a lower-level failure cannot be chained as the
        // cause of this exception.
        super (text);
    }

}  // End of class RandomException
