/*
 * Declares one int-returning operation over domain parameters, two key numbers, an output length,
 * a mutable result, two further numbers and a random source.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public interface Computation {
    int process(DomainParams2 domainParams,
                         BigNumber privateKey,
                         BigNumber publicKey,
                         int outputLength,
                         MutableNumber result,
                         BigNumber pNm3,
                         BigNumber gIn,
                         SecureRandom random);
}
