/*
 * RC4 stream cipher over AbstractSymmCipher. The native cipher is created in the constructor,
 * output length equals input length, and block size, feedback size and IV are all absent.
 */
package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.ncm.CryptoModuleImpl;

public final class Rc4Cipher extends AbstractSymmCipher {
    public Rc4Cipher(final CryptoModuleImpl cryptoModuleImpl, final PbeScheme pbeScheme, final String algName, int keyBits) {
        super(cryptoModuleImpl, pbeScheme, algName, keyBits);
        createCipher();
    }

    @Override
    String algNameForKeySize(int bits) {
        // Example: 128 bits under PKCS5 gives RC4-128; without PKCS5 the name is RC4 whatever the
        // size.
        return (mode == PbeScheme.PKCS5) ? "RC4-"+bits : "RC4";
    }

    @Override
    String getAlgSuffix(boolean encrypt) {
        return "RC4";
    }

    @Override
    void setRandom(SecureRandom random) { } // ignored for RC4

    @Override
    public int getOutputSize(final int inputLen) {
        // With no padding or blocking, a valid length maps to itself; negative lengths throw.
        if (inputLen < 0) throw new IllegalArgumentException("inputLen parameter is negative");
        return inputLen;
    }

    @Override
    public int getBlockSize() {
        return 0;
    }

    @Override
    public int getFeedbackSize() {
        return 0;
    }

    @Override
    public boolean isIVRequired() {
        return false;
    }

}
