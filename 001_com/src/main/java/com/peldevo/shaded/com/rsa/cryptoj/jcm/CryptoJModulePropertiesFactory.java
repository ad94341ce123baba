/*
 * Lazily builds and caches one ModuleProperties for security level 1; any other level yields null.
 * The method is synchronized, so concurrent first calls create only one instance.
 */
package com.peldevo.shaded.com.rsa.cryptoj.jcm;

import com.peldevo.shaded.com.rsa.crypto.ModuleProperties;
import com.peldevo.shaded.com.rsa.cryptoj.core.CryptoProperties;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsEnvironment;
import com.peldevo.shaded.com.rsa.cryptoj.core.SelfTestEvents;

public class CryptoJModulePropertiesFactory {
    private static ModuleProperties cachedProperties = null;

    public static synchronized ModuleProperties getModuleProperties(int securityLevel, boolean fipsEnabled) {
        if (securityLevel == 1) {
            // fipsEnabled is read only when the cache is first filled; later calls return that
            // instance whatever flag they pass.
            if (cachedProperties == null) {
                cachedProperties = new JavaModuleProperties(CryptoProperties.getFips140AuthLevel(fipsEnabled), SelfTestEvents.getListener(), FipsEnvironment.getJarFile());
            }
            return cachedProperties;
        }
        return null;
    }
}
