/*
 * Declares a serializable source that is fed entropy bytes and yields group elements, with access
 * to and reset of its state.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import java.io.Serializable;

public interface EntropySource2 extends Serializable {

    void setEntropy(byte[] s);

    GroupElement nextValue(BigNumber segment);

    GroupElement getState();

    void resetState();
}
