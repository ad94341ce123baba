package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

/**
 * PKCS#12 40-bit RC2 implementation class.
 */
public class Pkcs12Rc2_40Cipher extends Pkcs12CipherBase {
    private static final int DEFAULT_KEY_BITS = 40;

    /**
     * Only the transformation name sets this class apart.
     */
    public Pkcs12Rc2_40Cipher(FipsContext provider,
            List<Device> providerList) {
        super("PBE/PKCS12/SHA1/RC2/CBC/40", provider, providerList); //$NON-NLS-1$
    }

    @Override
    protected int getBlockSize() {
        return DEFAULT_BLOCK_SIZE;
    }
}
