/*
 * PKCS#12 password-based DESede variant with its own transformation string; all behaviour,
 * including parameterless initialisation, comes from Pkcs12CipherBase.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PKCS#12 TripleDES implementation class.
 */
public class Pkcs12DesEde192Cipher extends Pkcs12CipherBase {
    public Pkcs12DesEde192Cipher(FipsContext provider, List<Device> providerList) {
        super("PBE/PKCS12/SHA1/DESede/CBC/192", provider, providerList); //$NON-NLS-1$

    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }

}
