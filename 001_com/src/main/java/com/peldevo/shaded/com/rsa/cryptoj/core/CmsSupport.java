package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.crypto.FIPS140Context;

/**
 * Helpers of the CMS classes.
 */
public final class CmsSupport
{
    private CmsSupport()
    {
    }

    /**
     * The core context for a public FIPS 140 context: the current global context for
     * {@code null}, otherwise a context of the same mode and role.
     *
     * @param context the public context, or {@code null}
     * @return the core context
     */
    public static FipsContext toCryptoContext(FIPS140Context context)
    {
        if (context == null) {
            return GlobalFipsContext.getCurrentContext();
        }
        return FipsContext.createContext(context.getModeValue(), context.getRoleValue());
    }
}
