/*
 * Password-based cipher that differs from its siblings only by the transformation string passed to
 * PbeCipherBase, with DEFAULT_BLOCK_SIZE blocks.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PBES#1 SHA1/DES implementation class.
 */
public class Pbe5Sha1DesCipher extends PbeCipherBase {
    public Pbe5Sha1DesCipher(FipsContext provider, List<Device> providerList) {
        super("PBE/PKCS5/SHA1/DES/CBC/64", provider, providerList); //$NON-NLS-1$
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }
}
