/*
 * PKCS#12 password-based RC2 cipher with its own 8-byte block constant, equal to
 * DEFAULT_BLOCK_SIZE, and inherited parameterless initialisation.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PKCS#12 128-bit RC2 implementation class.
 */
public class Pkcs12Rc2_128Cipher extends Pkcs12CipherBase {
    public Pkcs12Rc2_128Cipher(FipsContext provider,
            List<Device> providerList) {
        super("PBE/PKCS12/SHA1/RC2/CBC/128", provider, providerList); //$NON-NLS-1$
    }

    private static final int BLOCK_BYTES = 8;

    @Override
    protected int getBlockSize() {
        return BLOCK_BYTES;
    }
}
