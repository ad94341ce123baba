/*
 * Fixes mode, padding and transformation for password-based stream ciphers, so the JCE calls that
 * would change them do nothing. The cipher reports no block size. The crypto module is not chosen
 * at construction.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.List;

import javax.crypto.NoSuchPaddingException;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the password-based stream ciphers whose mode and padding are fixed by their name,
 * such as the PKCS #12 RC4 ciphers. The module is located when the cipher is initialised.
 */
public abstract class BaseCipherSpiPbeBase extends BaseCipherSpi
{
    public BaseCipherSpiPbeBase(String algorithmName, FipsContext provider, List<Device> providerList)
    {
        // The crypto module passed to the base is null here and is only found later, as the class
        // comment states.
        super(algorithmName, provider, providerList, null);
    }

    /**
     * Any padding string is accepted and ignored, so a transformation that names a padding does
     * not fail here.
     */
    @Override
    public void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        // The padding is part of the algorithm name.
    }

    /**
     * Any mode string is likewise accepted and ignored.
     */
    @Override
    public void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        // The mode is part of the algorithm name.
    }

    /**
     * @return 0: a stream cipher has no blocks
     */
    @Override
    protected int engineGetBlockSize()
    {
        return 0;
    }

    /**
     * @return the algorithm name, which is the full transformation
     */
    @Override
    String getTransformation()
    {
        return algorithmName;
    }
}
