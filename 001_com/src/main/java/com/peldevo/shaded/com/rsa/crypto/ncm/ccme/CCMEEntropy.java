package com.peldevo.shaded.com.rsa.crypto.ncm.ccme;

import com.peldevo.shaded.com.rsa.crypto.ncm.EntropySourceHolder;

/**
 * Provides access to a seed source of entropy by delegating to the module's entropy source.
 */
public final class CCMEEntropy {

    static byte[] getEntropy(int bytes) {
        // Returns a seed of the requested byte count from whatever entropy source is current.
        return EntropySourceHolder.getEntropySource().generateSeed(bytes);
    }

}
