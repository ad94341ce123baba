/*
 * PKCS#12 password-based DESede cipher that is defined only by its transformation string and
 * DEFAULT_BLOCK_SIZE, and it inherits parameterless initialisation.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PKCS#12 TripleDES 128 implementation class.
 */
public class Pkcs12DesEde128Cipher extends Pkcs12CipherBase {
    public Pkcs12DesEde128Cipher(FipsContext provider, List<Device> providerList) {
        super("PBE/PKCS12/SHA1/DESede/CBC/128", provider, providerList); //$NON-NLS-1$
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }

}
