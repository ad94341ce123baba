package com.peldevo.shaded.com.rsa.crypto.ncm.alg;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ModuleOperations;

/**
 * Module utility operations.
 *
 * Takes a String argument and returns an object associated with it.
 * Arguments received (and data types returned):
 * - "gcmIV" : byte[]
 */
public final class GcmUtilityOperations implements ModuleOperations
{
    public static final GcmUtilityOperations INSTANCE = new GcmUtilityOperations();

    private GcmUtilityOperations() { /* enforce singleton */ }

    @Override
    public Object perform(String op, Object arg) {
        // Only "gcmIV" is accepted, arg is ignored, and a null op throws NullPointerException.
        // Each call returns a fresh IV from the shared counter.
        if (!op.equals("gcmIV")) throw new CryptoException("Unsupported Utility string: "+op);
        return GcmIvGenerator.nextIv();
    }

}
