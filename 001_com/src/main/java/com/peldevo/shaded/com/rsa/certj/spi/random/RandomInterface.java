package com.peldevo.shaded.com.rsa.certj.spi.random;

import com.peldevo.shaded.com.rsa.certj.NotSupportedException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecureRandom;

/**
 * Classes which implement the <code>RandomInterface</code> interface allow other
 * CertJ classes to consistently obtain the random numbers required for
 * cryptographic operations. It supplies methods that other CertJ classes can
 * call to get random numbers without having to understand how those random
 * numbers are obtained.
 *
 * @see RandomException
 * @see JSAFE_SecureRandom
 *
 */
public interface RandomInterface {

    /**
     * Updates the internal random generator data from the RandomInterface.
     *
     * @exception NotSupportedException Operation not supported.
     *
     * @exception  RandomException Unable to update random.
     *
     */
    public void updateRandom ()
        throws NotSupportedException,
        RandomException;


    /**
     * Returns a reference to the random object.
     *
     *
     * @return <code>JSAFE_SecureRandom</code> object represented by this
     * <code>RandomInterface</code>
     *
     * @exception NotSupportedException Operation not supported.
     *
     * @exception  RandomException Unable to obtain the random object.
     *
     * @see JSAFE_SecureRandom
     *
     */
    public JSAFE_SecureRandom getRandomObject ()
        throws NotSupportedException,
        RandomException;

}  // End of interface RandomInterface
