/*
 * Static entry that forwards module lookups by FIPS context and device to ModuleLocator, adding
 * nothing of its own; it is never instantiated.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * Module lookup by context and device; the modules come from {@link ModuleLocator}.
 */
public final class ModuleFactory
{
    private ModuleFactory()
    {
    }

    /**
     * @see ModuleLocator#getModule(FipsContext, Device)
     */
    public static AuditedCryptoModule getModule(FipsContext context, Device device) throws CryptoModuleException
    {
        return ModuleLocator.getModule(context, device);
    }
}
