/*
 * Password-based cipher defined only by its transformation string, from which PbeCipherBase builds
 * the underlying cipher, and DEFAULT_BLOCK_SIZE.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PBES#1 SHA1/RC2 implementation class.
 */
public class Pbe5Sha1Rc2Cipher extends PbeCipherBase {
    public Pbe5Sha1Rc2Cipher(FipsContext provider, List<Device> providerList) {
        super("PBE/PKCS5/SHA1/RC2/CBC/64", provider, providerList); //$NON-NLS-1$
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }
}
