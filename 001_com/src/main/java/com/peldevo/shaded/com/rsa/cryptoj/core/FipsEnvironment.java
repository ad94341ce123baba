/*
 * Sets up the FIPS140 environment once, during class initialization, and then serves the results
 * through static getters. The static block detects Android, picks the class loader and jar that
 * hold the JCM module, loads the module's ModuleConfig by reflection, takes FIPS140 compliance
 * from that config, loads the matching native library and installs an entropy source. These steps
 * must run in that order, because each one reads what the step before it set. Any module loading
 * failure throws an Error, so the class fails to initialize. Most other methods forward to
 * CryptoProperties for settings read from properties.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.ModuleConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * This class is a helper with only static methods that loads modules and returns different attributes related to
 * fips140 environment.
 * 
 */
public final class FipsEnvironment {

    /**
     * loadModuleConfig adds a suffix "1" to "4" to this text to show which reflective failure
     * happened, or adds the version mismatch details.
     */
    private static final String moduleLoadErrorMessage = "Problem Loading Module.";
    private static final String androidLoaderErrorMessage = "Problem loading AndroidFips140Loader.";
    /**
     * Public message thrown by assertLevel1 and assertLevel2 when the configured level does not
     * match.
     */
    public static final String invalidModeMessage = "Invalid FIPS140 authentication mode for requested operation.";

    /**
     * Library names passed to System.loadLibrary, which maps them to platform file names such as
     * libncm.so or ncm.dll.
     */
    private static final String ncmLibraryName = "ncm";
    private static final String ncmFips140LibraryName = "ncm_fips140";

    private static final String connectTimeoutProperty = "com.peldevo.shaded.com.rsa.cryptoj.connect.timeout";
    /**
     * The value -1 means the property has not been read yet; getConnectTimeout replaces it with a
     * value of 0 or more on its first call.
     */
    private static int connectTimeout = -1;

    /**
     * Static initializers run in textual order, so this value is set before the static block reads
     * it.
     */
    private static final boolean androidPresent = isAndroidAvailable();
    private static final boolean fips140Compliant;
    private static final boolean nativeAvailable;
    /**
     * Keep this above the static block. The block calls ModuleJarLocator.getJcmJarFile, which
     * reads isJnlp() while this class is still initializing; declared lower, the field would still
     * be false at that point.
     */
    private static final boolean jnlpPresent = isJnlpAvailable();

    /**
     * Set once by the static block and used to resolve ModuleLoader, so it must be assigned before
     * getModuleLoaderClass first runs.
     */
    private static ClassLoader moduleClassLoader;
    /**
     * Null on Android, both when the loader class is absent and when it reports that it is not
     * loaded.
     */
    private static File jarFile;
    private static Class<?> moduleLoaderClass;
    private static ModuleConfig moduleConfig;

    /**
     * loadModuleConfig compares the module's reported version with this value using !=, so only an
     * exact double match passes.
     */
    private static final double jcmVersion = 6.2;
    private static final double jcmExpectedVersion = 6.2;

    /**
     * Invokes a static no-argument method by name, so the receiver is null; callers cast the
     * returned Object. Every reflective failure becomes an Error, which aborts class
     * initialization.
     */
    private static Object invokeNoArgMethod(final Class<?> loaderClass, final String name) {
        try {
            return loaderClass.getDeclaredMethod(name).invoke(null);
        } catch (final NoSuchMethodException e) {
            throw new Error(androidLoaderErrorMessage, e);
        } catch (final IllegalArgumentException e) {
            throw new Error(androidLoaderErrorMessage, e);
        } catch (final IllegalAccessException e) {
            throw new Error(androidLoaderErrorMessage, e);
        } catch (final InvocationTargetException e) {
            throw new Error(androidLoaderErrorMessage, e);
        }
    }

    /**
     * Returns null when the class is absent, which lets the static block fall back to this class's
     * own loader.
     */
    private static Class<?> loadAndroidLoader() {
        try {
            return Class.forName("com.peldevo.shaded.com.rsa.jsafe.android.AndroidFips140Loader");
        } catch (final ClassNotFoundException e) {
            return null;
        }
    }

    public static ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public static boolean isModuleLoaded() {
        return moduleConfig != null;
    }

    public static File getJarFile() {
        return jarFile;
    }

    private static Class<?> loadModuleLoaderClass() {
        try {
            // Passing true for initialize runs ModuleLoader's static initializer during this
            // lookup.
            return Class.forName("com.peldevo.shaded.com.rsa.crypto.jcm.ModuleLoader", true, moduleClassLoader);
        } catch (final ClassNotFoundException e) {
            throw new Error("Required JCM jar not found.", e);
        }
    }

    /**
     * Synchronized so the class is resolved only once and cached. The first call happens from
     * loadModuleConfig inside the static block, after moduleClassLoader is set.
     */
    public static synchronized Class<?> getModuleLoaderClass() {
        if (moduleLoaderClass == null) {
            moduleLoaderClass = loadModuleLoaderClass();
        }
        return moduleLoaderClass;
    }

    private static boolean loadNativeLibrary() {
        // Reads fips140Compliant, so this method runs only after the static block has assigned
        // that field.
        final String libraryName = fips140Compliant ? ncmFips140LibraryName : ncmLibraryName;
        try {
            System.loadLibrary(libraryName);
            return true;
        } catch (final Throwable t) {
            return false;
        }
    }

    static {
        if (androidPresent) {
            final Class<?> androidLoaderClass;
            // The && short-circuits, so isLoaded is invoked only when the loader class exists; its
            // Boolean result is unboxed.
            if ((androidLoaderClass = loadAndroidLoader()) != null
                && ((Boolean) invokeNoArgMethod(androidLoaderClass, "isLoaded")).booleanValue()) {
                moduleClassLoader = (ClassLoader) invokeNoArgMethod(androidLoaderClass, "getClassLoader");
                jarFile = (File) invokeNoArgMethod(androidLoaderClass, "getJarFile");
            } else {
                // loader absent or not loaded
                moduleClassLoader = FipsEnvironment.class.getClassLoader();
                jarFile = null;
            }
        } else {
            moduleClassLoader = FipsEnvironment.class.getClassLoader();
            // Throws SecurityException when the jar cannot be found, which fails the
            // initialization of this class.
            jarFile = ModuleJarLocator.getJcmJarFile();
        }

        // Depends on moduleClassLoader, which the branches above have just set.
        moduleConfig = loadModuleConfig();

        // A blank final assigned here, before loadNativeLibrary reads it to choose the library
        // name.
        fips140Compliant = moduleConfig.isFIPS140Compliant();

        nativeAvailable = loadNativeLibrary();

        // Runs last, once the module config has been loaded.
        moduleConfig.setEntropySource(EntropySourceFactory.getInstance());
    }

    /**
     * @return true if used on Java Web Start platform, false for all other.
     */
    private static boolean isJnlpAvailable() {
        try {
            Class.forName("javax.jnlp.ServiceManager");
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return true if used on Android platform, false for all other.
     */
    private static boolean isAndroidAvailable() {
        try {
            Class.forName("android.app.Activity");
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return true if Android, false for all other.
     */
    public static boolean isAndroid() {
        return androidPresent;
    }

    /**
     * @return true if the loaded module is fips140 compliant, false if not.
     */
    public static boolean isFips140Compliant() {
        return fips140Compliant;
    }

    /**
     * @return true if Java Web Start, false for all other.
     */
    public static boolean isJnlp() {
        return jnlpPresent;
    }

    /**
     * @return fips140 jar configuration file.
     */
    public static File getFips140JarFile() {
        // Throws InvalidDeviceException when the config file property is unset or empty.
        return CryptoProperties.getFipsConfigFile();
    }

    /**
     * @return the fips authentication level configured using property
     *         <tt>com.peldevo.shaded.com.rsa.cryptoj.fips140auth</tt>
     */
    public static int getFips140SecurityLevel() {
        // returns level 1 if not fips compliant
        return CryptoProperties.getFips140AuthLevel(isFips140Compliant());
    }

    /**
     * Get configured initial FIPS140 mode (name).
     * 
     * @return fips initial mode from name
     */
    public static int getInitialMode() {
        // The name is matched ignoring case, so "fips140_ssl_mode" gives 2. An unset or unknown
        // name gives 0 when compliant and 1 otherwise.
        return CryptoProperties.getInitialModeFromName(fips140Compliant);
    }

    /**
     * @return the event handler configured via the
     *         "com.peldevo.shaded.com.rsa.cryptoj.eventhandler" property, or null if not configured
     */
    public static String getEventHandler() {
        return CryptoProperties.getEventHandler();
    }

    /**
     * @return whether automatic serial numbers are to be used for certificate generation
     */
    public static boolean isAutoGenSerialNum() {
        return CryptoProperties.isAutoGenSerialNum();
    }

    /**
     * @return the name (<i>not</i> the level) of the logger that is configured via property:
     *         "com.peldevo.shaded.com.rsa.crypto.logger", or null if not configured.
     */
    public static String getLoggerName() {
        return CryptoProperties.getLogger();
    }

    /**
     * @return is native library is available.
     */
    public static boolean isNativeAvailable() {
        return nativeAvailable;
    }

    /**
     * This is a convenience method for checking if level 1.
     * 
     */
    public static void assertLevel1() {
        // The level is always 1 for a module that is not FIPS140 compliant, so for such a module
        // assertLevel1 always passes and assertLevel2 always throws.
        if (getFips140SecurityLevel() != 1) {
            throw new SecurityException(invalidModeMessage);
        }
    }

    /**
     * This is a convenience method for checking if level 2.
     * 
     */
    public static void assertLevel2() {
        if (getFips140SecurityLevel() != 2) {
            throw new SecurityException(invalidModeMessage);
        }
    }

    public static String getDefaultRandomAlgorithm() {
        return CryptoProperties.getDefaultRandomAlgorithm();
    }

    public static String getDefaultRandom() {
        return CryptoProperties.getDefaultRandom();
    }

    public static double getJcmVersion() {
        return jcmVersion;
    }

    public static double getJcmExpectedVersion() {
        return jcmExpectedVersion;
    }

    public static String getNativePath() {
        return CryptoProperties.getNativePath();
    }

    public static int getReseedTimeout() {
        return CryptoProperties.getReseedTimeout();
    }

    public static boolean isCspReseedEnabled() {
        return CryptoProperties.isCspReseedEnabled();
    }

    public static boolean isPersonalizationEnabled() {
        return CryptoProperties.isPersonalizationEnabled();
    }

    public static boolean isSignCheckEnabled() {
        return CryptoProperties.isSignCheckEnabled();
    }

    public static String getDefaultPbe() {
        return CryptoProperties.getDefaultPbe();
    }

    public static boolean isMacOutput() {
        return CryptoProperties.isMacOutput();
    }

    public static boolean isNameConstraintEnabled() {
        return CryptoProperties.isNameConstraintEnabled();
    }

    public static boolean isStrictEncoding() {
        return CryptoProperties.isStrictEncoding();
    }

    /**
     * Looks up the Security property first and falls back to the system property.
     */
    static String getProperty(final String propertyName) {
        return CryptoProperties.getProperty(propertyName);
    }

    public static int getConnectTimeout() {
        // The value is computed on the first call and cached for later calls.
        if (connectTimeout == -1) {
            final String result = getProperty(connectTimeoutProperty);
            if (result == null) {
                connectTimeout = 0;
            } else {
                try {
                    connectTimeout = Integer.parseInt(result);
                    // Worked cases: "3000" gives 3000; "-5" is clamped to 0; "abc" throws
                    // NumberFormatException, which is caught and gives 0; an unset property also
                    // gives 0.
                    if (connectTimeout < 0) {
                        connectTimeout = 0;
                    }
                } catch (final Exception e) {
                    connectTimeout = 0;
                }
            }
        }
        return connectTimeout;
    }

    private static ModuleConfig loadModuleConfig() {
        final Class<?> moduleLoaderClass = getModuleLoaderClass();

        try {
            // Calls ModuleLoader's static no-argument load() through reflection.
            final ModuleConfig result = (ModuleConfig) moduleLoaderClass.getDeclaredMethod("load").invoke(null);
            if (result.getVersionDouble() != getJcmVersion()) {
                throw new Error(moduleLoadErrorMessage + " JCM " + result.getVersionDouble()
                    + " is the wrong version, should be " + getJcmVersion() + ".");
            }
            // getFips140AuthLevel(true) returns the configured level whether or not the module is
            // compliant. An unsupported value such as "LEVEL3" makes it throw SecurityException
            // here.
            if (!result.isFIPS140Compliant() && CryptoProperties.getFips140AuthLevel(true) == 2) {
                throw new Error("Invalid security level for non-FIPS140 toolkit.");
            }
            return result;
        } catch (final NoSuchMethodException e) {
            // The numeric suffixes tell the four reflective failure kinds apart.
            throw new Error(moduleLoadErrorMessage + "1", e);
        } catch (final IllegalArgumentException e) {
            throw new Error(moduleLoadErrorMessage + "2", e);
        } catch (final IllegalAccessException e) {
            throw new Error(moduleLoadErrorMessage + "3", e);
        } catch (final InvocationTargetException e) {
            throw new Error(moduleLoadErrorMessage + "4", e);
        }
    }
}
