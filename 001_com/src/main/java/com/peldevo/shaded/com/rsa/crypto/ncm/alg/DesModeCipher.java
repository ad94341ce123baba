/*
 * Single-DES cipher over AbstractModeCipher with an 8-byte block; it differs from the base only in
 * naming CFB as the 64-bit feedback variant.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;

public final class DesModeCipher extends AbstractModeCipher {
    private static final int BLOCK_SIZE = 8;

    public DesModeCipher(final CryptoModuleImpl cryptoModuleImpl, final String algName, final Mode mode, int ivLen,
                         final Padding padding, final PbeScheme pbeScheme, final String nativeName, final int defaultKeySize) {
        super(cryptoModuleImpl, algName, "DES", mode, ivLen, padding, pbeScheme, nativeName, defaultKeySize);
    }

    @Override
    String withMode(final String algName) {
        // Example: DES under CFB becomes DES_CFB64; every other mode takes the base suffix.
        if (mode2 == Mode.CFB) return algName + "_CFB64";
        return super.withMode(algName);
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }
}
