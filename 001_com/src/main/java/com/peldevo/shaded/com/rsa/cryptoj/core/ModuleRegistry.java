/*
 * Static facade over ModuleLocator for the provider classes. Each method passes its arguments
 * straight through, so the lookup rules and any CryptoModuleException come from ModuleLocator.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.util.List;

/**
 * Module lookup for the provider classes; the modules come from {@link ModuleLocator}.
 */
public final class ModuleRegistry
{
    private ModuleRegistry()
    {
    }

    /**
     * @see ModuleLocator#getModule(FipsContext, Device)
     */
    public static AuditedCryptoModule getModule(FipsContext context, Device device) throws CryptoModuleException
    {
        return ModuleLocator.getModule(context, device);
    }

    /**
     * @see ModuleLocator#getFirstAvailableModule(FipsContext, List)
     */
    public static CryptoModule getFirstAvailableModule(FipsContext context, List<Device> devices)
        throws CryptoModuleException
    {
        // Returns a plain CryptoModule, unlike the two other lookups, which give an
        // AuditedCryptoModule.
        return ModuleLocator.getFirstAvailableModule(context, devices);
    }

    /**
     * @see ModuleLocator#openModule(FipsContext, String, String, char[])
     */
    public static AuditedCryptoModule openModule(FipsContext context, String library, String token, char[] pin)
        throws CryptoModuleException
    {
        // The pin array is passed on as is; this method neither copies nor clears it.
        return ModuleLocator.openModule(context, library, token, pin);
    }
}
