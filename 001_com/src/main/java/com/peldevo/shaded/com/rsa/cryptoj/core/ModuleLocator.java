package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.FIPS140Context;
import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;
import com.peldevo.shaded.com.rsa.crypto.ncm.NativeModuleConfig;

import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static class (global) which provides module instances and hides all details of synchronization, role/FIPS140 mode
 * and so on.
 * 
 */
public class ModuleLocator {
    private static final String nativeUnavailableMessage = "Native library not available";
    /**
     * Keyed by the mode name plus "/Java" or "/Native". The init methods below fill it once per
     * device, and nothing here removes entries.
     */
    private static Map<String, AuditedCryptoModule> modules = new ConcurrentHashMap<String, AuditedCryptoModule>();

    private static boolean javaInitialized = false;

    /**
     * Runs once; later calls return at once. A non-FIPS140 module registers only the mode 1 entry.
     * A FIPS140 module registers modes 0, 1 and 2, each with the handler createDeviceHandler picks
     * for that mode.
     */
    private static synchronized void initJavaModules(FipsContext context) {
        if (javaInitialized) {
            return;
        }

        ModuleConfig moduleConfig = ModuleConfigHolder.getConfigFor(Device.JAVA);

        if (!FipsEnvironment.isFips140Compliant()) {
            CryptoModule cryptoModule = moduleConfig.newCryptoModule(context.getPrimaryContext());
            AuditedCryptoModule jcaCryptoModuleNonFipVersion = new AuditedCryptoModule(cryptoModule,
                        NoOpDeviceHandler.INSTANCE);
            // mode 1 is the non-FIPS140 mode
            modules.put(FipsContext.modeName(1) + "/Java", jcaCryptoModuleNonFipVersion);
        } else {
            // FIPS140: one module per mode 0..2.
            FIPS140Context fipsContext = context.getPrimaryContext();
            for (int mode = 0; mode <= 2; ++mode) {
                AuditedCryptoModule jcaCryptoModuleFipsVersion = new AuditedCryptoModule(
                    moduleConfig.newCryptoModule(fipsContext), createDeviceHandler(mode, Device.JAVA));
                modules.put(FipsContext.modeName(mode) + "/Java", jcaCryptoModuleFipsVersion);
            }
        }

        // Set only after every put succeeds, so a call that throws part way leaves this false and
        // the next call starts again.
        javaInitialized = true;
    }

    /**
     * Return default native or java module.
     * 
     * @param context
     *            fips context to work with
     * @return crypto module
     */
    public static CryptoModule getDefaultModule(FipsContext context) {
        // Native is chosen whenever the native library loaded during FipsEnvironment's class
        // initialization; otherwise Java.
        return getModule(context, FipsEnvironment.isNativeAvailable() ? Device.NATIVE : Device.JAVA);
    }

    /**
     * This method returns instance of crypto module initialized for given device and FIPS 140 mode context.
     * 
     * For FIPS140 native mode at security level 2 we return new instance of crypto module per call.
     * 
     * @param context
     *            FipsContext where to work - key FIPS140 mode, role, etc.
     * @param device
     *            device type
     * @return crypto module for given device type and mode.
     * @throws CryptoModuleException
     *             if problem occurs
     */
    public static AuditedCryptoModule getModule(FipsContext context, Device device) throws CryptoModuleException {
        // role 10 is the officer role
        if ((FipsEnvironment.getFips140SecurityLevel() == 2) && (context.getRole() == 10)) {
            throw new SecurityException("For FIPS140 Security Level 2 context must be in user role.");
        }
        // Java and, below level 2, NATIVE return shared instances from the map. Every other path
        // builds a new module on each call.
        if (device == Device.JAVA) {
            initJavaModules(context);
            return modules.get(context.getModeName() + "/Java");
        } else if (device == Device.NATIVE) {
            if (!FipsEnvironment.isNativeAvailable()) {
                throw new CryptoModuleException(nativeUnavailableMessage);
            }

            // At level 2 each call builds its own native module from the caller's secondary
            // context, and nothing is cached.
            if (FipsEnvironment.isFips140Compliant() && FipsEnvironment.getFips140SecurityLevel() == 2) {
                ModuleConfig moduleConfig = ModuleConfigHolder.getConfigFor(Device.NATIVE);
                return new AuditedCryptoModule(moduleConfig.newCryptoModule(context.getSecondaryContext()),
                    createDeviceHandler(context.getMode(), device));
            }

            initNativeModules(context);
            return modules.get(context.getModeName() + "/Native");
        } else {
            if (!FipsEnvironment.isNativeAvailable()) {
                throw new CryptoModuleException(nativeUnavailableMessage);
            }
            // The native entries are initialized here even though the module returned below is
            // built fresh and is not taken from the map.
            initNativeModules(context);
            CryptoModule cryptoModule = ModuleConfigHolder.getNativeConfig().newCryptoModule(
                context.getSecondaryContext());
            return new AuditedCryptoModule(cryptoModule, createDeviceHandler(context.getMode(), device));
        }
    }

    private static boolean nativeInitialized = false;

    /**
     * Only the first caller's context is used, since later calls return early. In FIPS140 mode
     * that includes its role, which is passed to getFIPS140Context for every mode 0..2.
     */
    private static synchronized void initNativeModules(FipsContext context) throws CryptoModuleException {
        if (nativeInitialized) {
            return;
        }

        ModuleConfig moduleConfig = ModuleConfigHolder.getConfigFor(Device.NATIVE);

        if (!FipsEnvironment.isFips140Compliant()) {
            CryptoModule cryptoModule = moduleConfig.newCryptoModule(context.getSecondaryContext());
            String modeName = FipsContext.modeName(context.getMode());
            modules.put(modeName + "/Native", new AuditedCryptoModule(cryptoModule, createDeviceHandler(
                context.getMode(), Device.NATIVE)));
        } else {
            // FIPS140: one module per mode 0..2.
            for (int mode = 0; mode <= 2; ++mode) {
                FIPS140Context fipsContext = moduleConfig.getFIPS140Context(mode, context.getRole());
                modules.put(FipsContext.modeName(mode) + "/Native", new AuditedCryptoModule(moduleConfig
                    .newCryptoModule(fipsContext), createDeviceHandler(mode, Device.NATIVE)));
            }
        }

        nativeInitialized = true;
    }

    public static CryptoModule wrapForDevice(CryptoModule module, Device device) throws CryptoModuleException {
        // A match on the device's toString returns the same instance. Otherwise the module must be
        // an AuditedCryptoModule or the cast throws ClassCastException, and its settings serve as
        // the FipsContext.
        if (device.toString().equals(module.getDeviceType())) {
            // we already have crypto module with same context/device
            return module;
        }
        // wrap it for device only
        return getModule(((AuditedCryptoModule) module).getSettings(), device);
    }

    /**
     * Creates the device handler for the given mode: a no-op handler for the non-FIPS140 mode (1), an SSL checker
     * for mode 2 and a FIPS140 algorithm checker otherwise.
     */
    private static FipsPolicy createDeviceHandler(int mode, Device device) {
        switch (mode) {
        case 1:
            return NoOpDeviceHandler.INSTANCE;
        case 2:
            return new FipsAlgorithmChecker.SslFipsChecker(device);
        default:
            return new FipsAlgorithmChecker(device);
        }
    }

    public static CryptoModule getFirstAvailableModule(FipsContext context, List<Device> devices)
        throws CryptoModuleException {
        // Devices are tried in list order and the first that does not throw CryptoModuleException
        // wins. Other exceptions, such as the level 2 SecurityException, propagate. An empty list
        // goes straight to the throw below.
        for (Device device : devices) {
            try {
                return getModule(context, device);
            } catch (CryptoModuleException e) {
                // just skip to next module and try to initialize
            }
        }
        throw new CryptoModuleException("No devices available.");
    }

    public static AuditedCryptoModule openModule(int mode, String library, String token, char[] pin)
        throws CryptoModuleException {

        ModuleConfig moduleConfig = ModuleConfigHolder.getNativeConfig();

        // The native config must be the CCME module config (ncm.NativeModuleConfig), or this cast throws ClassCastException.
        NativeModuleConfig ccmeConfig = (NativeModuleConfig) moduleConfig;

        CryptoModule module = ccmeConfig.newPKCS11CryptoModule(mode, library, token, pin);

        return new AuditedCryptoModule(module, createDeviceHandler(mode, Device.PKCS11));
    }

    public static AuditedCryptoModule openModule(FipsContext context, String library, String token, char[] pin)
        throws CryptoModuleException {
        return openModule(context.getMode(), library, token, pin);
    }
}
