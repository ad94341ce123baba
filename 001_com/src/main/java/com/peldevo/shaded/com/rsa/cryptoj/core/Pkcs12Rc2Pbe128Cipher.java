package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PKCS#12 RC2-128-CBC with PBE algorithm information implementation class.
 */
public class Pkcs12Rc2Pbe128Cipher extends PbeCipherBase {
    /**
     * Same name as Pkcs12Rc2_128Cipher, but init without parameters is refused, as in
     * PbeCipherBase.
     */
    public Pkcs12Rc2Pbe128Cipher(FipsContext provider,
            List<Device> providerList) {
        super("PBE/PKCS12/SHA1/RC2/CBC/128", provider, providerList); //$NON-NLS-1$
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }
}
