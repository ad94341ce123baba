/*
 * Singleton dispatcher for module utility operations. Only "gcmIV" is recognized, and it returns
 * SeedGenerator.nextSeed(). Any other name throws CryptoException, and a null name fails at
 * equals.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ModuleOperations;

public final class UtilityOperations
    implements ModuleOperations
{
    public static final UtilityOperations INSTANCE = new UtilityOperations();

    private UtilityOperations()
    {
    }

    @Override
    public Object perform(String operation, Object input)
    {
        if (operation.equals("gcmIV"))
        {
            return SeedGenerator.nextSeed();
        }

        throw new CryptoException("Unsupported Utility string: " + operation);
    }
}
