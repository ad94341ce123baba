/*
 * Password-based cipher whose only own behaviour is its fixed transformation string and an 8-byte
 * block size from PbeCipherBase.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PBES#1 MD5/DES implementation class.
 */
public class Pbe5Md5DesCipher extends PbeCipherBase {
    public Pbe5Md5DesCipher(FipsContext provider, List<Device> providerList) {
        super("PBE/PKCS5/MD5/DES/CBC/64", provider, providerList); //$NON-NLS-1$
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }
}
