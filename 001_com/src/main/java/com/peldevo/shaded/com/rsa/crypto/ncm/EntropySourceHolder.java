/*
 * Process-wide slot for one EntropySource, null until set; synchronized static accessors let any
 * thread replace or read it.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm;

import com.peldevo.shaded.com.rsa.crypto.EntropySource;

public final class EntropySourceHolder {
    private static EntropySource entropySource = null;

    public static synchronized void setEntropySource(EntropySource newRng) {
        entropySource = newRng;
    }

    public static synchronized EntropySource getEntropySource() {
        return entropySource;
    }
}
