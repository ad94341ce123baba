/*
 * Loads the native crypto library for the process: load() picks the plain library and load(int)
 * the FIPS library together with a role config carrying the given run level. Both lock the class
 * and share loadedModule, which is never cleared, so any call after a successful load throws
 * "Module already loaded".
 */
package com.peldevo.shaded.com.rsa.crypto.ncm;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;
import com.peldevo.shaded.com.rsa.cryptoj.core.FipsRoleConfig;

public final class NativeModuleLoader {
    private static final String LIB_NAME = "ncm";
    private static final String FIPS_LIB_NAME = "ncm_fips140";
    private static final String ALREADY_LOADED_MSG = "Module already loaded";
    private static NativeModuleConfig loadedModule = null;

    public static synchronized ModuleConfig load() {
        return loadModule(LIB_NAME, null);
    }

    public static synchronized ModuleConfig load(int runLevel) {
        FipsRoleConfig fipsConfig = new FipsRoleConfig();
        fipsConfig.setRunLevel(runLevel);
        return loadModule(FIPS_LIB_NAME, fipsConfig);
    }

    private static ModuleConfig loadModule(final String libName, final FipsRoleConfig fipsConfig) {
        if (loadedModule != null) {
            throw new CryptoException(ALREADY_LOADED_MSG);
        } else {
            try {
                // A failed System.loadLibrary is wrapped in CryptoException before loadedModule is
                // set, so a later call can still try again.
                System.loadLibrary(libName);
            } catch (Throwable ex) {
                throw new CryptoException(ex);
            }
            loadedModule = new NativeModuleConfig(fipsConfig);
            return loadedModule;
        }
    }
}
