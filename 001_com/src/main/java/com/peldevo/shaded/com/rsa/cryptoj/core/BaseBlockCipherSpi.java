/*
 * Answers the JCE block-size query for block ciphers by forwarding engineGetBlockSize to the
 * subclass's getBlockSize. Construction passes every argument unchanged to BaseCipherSpi.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.util.List;

/**
 * Base of the block ciphers: the block size is the one the subclass states.
 */
public abstract class BaseBlockCipherSpi extends BaseCipherSpi
{
    public BaseBlockCipherSpi(String algorithmName, FipsContext provider, List<Device> providerList,
                              CryptoModule cryptoModule)
    {
        super(algorithmName, provider, providerList, cryptoModule);
    }

    /**
     * @return the block size of the cipher in bytes
     */
    protected abstract int getBlockSize();

    @Override
    protected int engineGetBlockSize()
    {
        // Subclasses only answer getBlockSize, so the JCE-facing method stays the same for all of
        // them.
        return getBlockSize();
    }
}
