package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.File;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the security properties recognized by the CryptoJ toolkit.
 *
 */
public final class CryptoProperties {

    private static final String invalidLevelMessage = "Invalid use of the FIPS140 security level APIs";

    private static final String jceInitialModeProperty = "com.peldevo.shaded.com.rsa.cryptoj.jce.fips140initialmode";
    private static final String jsafeInitialModeProperty = "com.peldevo.shaded.com.rsa.cryptoj.jsafe.fips140initialmode";
    private static final String initialModeProperty = "com.peldevo.shaded.com.rsa.cryptoj.fips140initialmode";
    private static final String eventHandlerProperty = "com.peldevo.shaded.com.rsa.cryptoj.eventhandler";
    private static final String loggerProperty = "com.peldevo.shaded.com.rsa.crypto.logger";
    private static final String fips140AuthProperty = "com.peldevo.shaded.com.rsa.cryptoj.fips140auth";
    private static final String autoGenSerialNumProperty = "com.peldevo.shaded.com.rsa.cryptoj.autogenserialnum";
    private static final String reseedTimeoutProperty = "com.peldevo.shaded.com.rsa.cryptoj.random.reseedtimeout";
    private static final String disableCspReseedProperty = "com.peldevo.shaded.com.rsa.cryptoj.random.disablecspreseed";
    private static final String disablePersonalProperty = "com.peldevo.shaded.com.rsa.cryptoj.random.disablepersonal";
    private static final String disableSignCheckProperty = "com.peldevo.shaded.com.rsa.cryptoj.signature.rsa.disablesigncheck";
    private static final String defaultPbeProperty = "com.peldevo.shaded.com.rsa.cryptoj.pkcs12.defaultpbe";
    private static final String outputMacProperty = "com.peldevo.shaded.com.rsa.cryptoj.pkcs12.outputmac";
    private static final String configFileProperty = "com.peldevo.shaded.com.rsa.cryptoj.configfile";

    private static final String strictEncodingProperty = "com.peldevo.shaded.com.rsa.cryptoj.cert.strictencoding";

    private static final String defaultRandomProperty = "com.peldevo.shaded.com.rsa.crypto.default.random";
    private static final String nativePathProperty = "com.peldevo.shaded.com.rsa.cryptoj.native.fips140.path";

    private static final String nameConstraintProperty = "com.peldevo.shaded.com.rsa.cryptoj.process.nameconstraint.extn";

    private static final boolean nameConstraintEnabled;
    private static final String eventHandler;
    private static final String logger;
    public static final String fips140InitialMode;
    private static final String nativeFips140Path;
    public static final String fips140Auth;
    public static final String configFile;
    private static final boolean autoGenSerialNum;
    private static final int reseedTimeout;
    /**
     * 5 * 60 * 1000 = 300000; used when the reseed timeout property is unset or not an integer.
     */
    private static final int defaultReseedTimeout = 5 * 60 * 1000;
    private static final boolean cspReseed;
    private static final boolean personalization;
    private static final boolean signCheck;
    private static final String defaultPbe;
    private static final String defaultPbeAlgorithm = "PBES2";
    private static final boolean outputMac;
    private static final boolean strictEncoding;
    public static final String defaultRandom;
    // must be initialized before the static block, which reads it through loadDefaultRandom()
    public static final Map<String, String> randomAliases = buildRandomAliases();

    static {
        // The three Security properties must agree where set. Only the first one is also read as a
        // system property.
        fips140InitialMode = getConflictFreeProperty(
            initialModeProperty, jsafeInitialModeProperty, jceInitialModeProperty, "fips140initialmode");
        eventHandler = getProperty(eventHandlerProperty);
        fips140Auth = getProperty(fips140AuthProperty);
        configFile = getProperty(configFileProperty);
        // Reads randomAliases, which is why that field is initialized in its declaration above
        // this block.
        defaultRandom = loadDefaultRandom();
        logger = getProperty(loggerProperty);
        nativeFips140Path = getProperty(nativePathProperty);
        // Off unless the property parses as true, ignoring case.
        autoGenSerialNum = Boolean.parseBoolean(getProperty(autoGenSerialNumProperty));
        reseedTimeout = getIntProperty(reseedTimeoutProperty, defaultReseedTimeout);
        // These features stay on unless the disable property is "true" (any case). Unset or any
        // other text leaves them enabled.
        cspReseed = !Boolean.parseBoolean(getProperty(disableCspReseedProperty));
        personalization = !Boolean.parseBoolean(getProperty(disablePersonalProperty));
        signCheck = !Boolean.parseBoolean(getProperty(disableSignCheckProperty));
        defaultPbe = getPropertyOrDefault(defaultPbeProperty, defaultPbeAlgorithm);
        // These default to true when unset. Any text other than "true" (any case), e.g. "yes",
        // turns them off.
        outputMac = Boolean.parseBoolean(getPropertyOrDefault(outputMacProperty, "true"));
        nameConstraintEnabled = Boolean.parseBoolean(getPropertyOrDefault(nameConstraintProperty, "true"));
        strictEncoding = Boolean.parseBoolean(getPropertyOrDefault(strictEncodingProperty, "true"));
    }

    private static boolean isUnsupportedRandom(final String random) {
        // Lookup is case-sensitive: "CTRDRBG" is supported but "ctrdrbg" is not.
        return random == null || !randomAliases.containsKey(random);
    }

    private static String loadDefaultRandom() {
        final String result = getProperty(defaultRandomProperty);
        // Example: an unset or unknown name such as "ctrdrbg" gives "CTRDRBG128", which maps to
        // "CTRDRBG/128".
        return isUnsupportedRandom(result) ? "CTRDRBG128" : result;
    }

    private static Map<String, String> buildRandomAliases() {
        // Unsuffixed names resolve to the same algorithm as their 128 variants, and both FIPS186
        // names map to "FIPS186Random".
        final Map<String, String> result = new HashMap<String, String>();
        result.put("HMACDRBG256", "HMACDRBG/256/SHA256");
        result.put("HMACDRBG", "HMACDRBG/128/SHA1");
        result.put("HMACDRBG128", "HMACDRBG/128/SHA1");
        result.put("HMACDRBG192", "HMACDRBG/192/SHA224");
        result.put("HASHDRBG256", "HASHDRBG/256/SHA256");
        result.put("HASHDRBG", "HASHDRBG/128/SHA1");
        result.put("HASHDRBG128", "HASHDRBG/128/SHA1");
        result.put("HASHDRBG192", "HASHDRBG/192/SHA224");
        result.put("CTRDRBG256", "CTRDRBG/256");
        result.put("CTRDRBG", "CTRDRBG/128");
        result.put("CTRDRBG128", "CTRDRBG/128");
        result.put("CTRDRBG192", "CTRDRBG/192");
        result.put("FIPS186Random", "FIPS186Random");
        result.put("FIPS186PRNG", "FIPS186Random");
        return result;
    }

    /*
     * Returns the value shared by all of the three Security properties that are set, or null if none is set.
     * Throws a SecurityException if the set properties have different values.
     */
    private static String resolveConflictingProperty(String p1, String p2, String p3, String label) {
        String v1 = Security.getProperty(p1);
        String v2 = Security.getProperty(p2);
        String v3 = Security.getProperty(p3);
        // Examples: "A", null, "A" gives "A"; null, null, null gives null; "A", null, "B" falls
        // through to the throw. Values are compared case-sensitively.
        if (v1 == null) {
            if (v2 == null) {
                return v3;
            }
            if (v3 == null) {
                return v2;
            }
            if (v2.equals(v3)) {
                return v3;
            }
        } else if (v2 == null) {
            if (v3 == null) {
                return v1;
            }
            if (v1.equals(v3)) {
                return v3;
            }
        } else if (v3 == null) {
            if (v1.equals(v2)) {
                return v1;
            }
        } else if (v1.equals(v2) && v1.equals(v3)) {
            return v3;
        }
        throw new SecurityException("Conflicting " + label + " security properties are set.");
    }

    /*
     * This method is called directly by FipsEnvironment.
     */
    static File getFipsConfigFile() {
        // A null or empty config file property throws InvalidDeviceException rather than returning
        // a File.
        if (configFile == null || configFile.length() == 0) {
            throw new InvalidDeviceException(invalidLevelMessage);
        }
        return new File(configFile);
    }

    /**
     * @return the FIPS140 security level. Authentication level 1 for non-FIPS140
     */
    public static int getFips140AuthLevel(final boolean fips140Compliant) {
        // always return level 1 if not fips compliant
        if (!fips140Compliant) {
            return 1;
        }
        // Matching ignores case and an unset property means level 1. Any other value, e.g.
        // "LEVEL3", throws SecurityException.
        if (fips140Auth == null || fips140Auth.equalsIgnoreCase("LEVEL1")) {
            return 1;
        } else if (fips140Auth.equalsIgnoreCase("LEVEL2")) {
            return 2;
        } else {
            var error = "Unsupported FIPS140 authentication mode: ";
            throw new SecurityException(error + fips140Auth);
        }
    }

    /**
     * Get internal (integer) value: 0 for FIPS140 modes, 1 for the non-FIPS140 mode, 2 for FIPS140 SSL modes.
     *
     * @return the initial mode by name or default
     */
    static int getInitialModeFromName(final boolean fips140Compliant) {
        // Names match ignoring case and are honored even when the module is not FIPS140 compliant.
        // Unset or unknown names fall to the default on the last line.
        if ("FIPS140_MODE".equalsIgnoreCase(fips140InitialMode)) {
            return 0;
        }

        if ("FIPS140_ECC_MODE".equalsIgnoreCase(fips140InitialMode)) {
            return 0;
        }

        if ("NON_FIPS140_MODE".equalsIgnoreCase(fips140InitialMode)) {
            return 1;
        }

        if ("FIPS140_SSL_MODE".equalsIgnoreCase(fips140InitialMode)) {
            return 2;
        }

        if ("FIPS140_SSL_ECC_MODE".equalsIgnoreCase(fips140InitialMode)) {
            return 2;
        }

        return fips140Compliant ? 0 : 1;
    }

    /**
     * @return the event handler configured via the
     *         "com.peldevo.shaded.com.rsa.cryptoj.eventhandler" property, or null if not configured
     */
    static String getEventHandler() {
        return eventHandler;
    }

    /**
     * @return whether automatic serial numbers are to be used for certificate generation
     */
    static boolean isAutoGenSerialNum() {
        return autoGenSerialNum;
    }

    /**
     * @return the name (<i>not</i> the level) of the logger that is configured via property:
     *         "com.peldevo.shaded.com.rsa.crypto.logger", or null if not configured.
     */
    static String getLogger() {
        return logger;
    }

    static String getDefaultRandomAlgorithm() {
        return randomAliases.get(defaultRandom);
    }

    static String getDefaultRandom() {
        return defaultRandom;
    }

    static String getNativePath() {
        return nativeFips140Path;
    }

    static int getReseedTimeout() {
        return reseedTimeout;
    }

    static boolean isCspReseedEnabled() {
        return cspReseed;
    }

    static boolean isPersonalizationEnabled() {
        return personalization;
    }

    static boolean isSignCheckEnabled() {
        return signCheck;
    }

    static String getDefaultPbe() {
        return defaultPbe;
    }

    static boolean isMacOutput() {
        return outputMac;
    }

    static boolean isNameConstraintEnabled() {
        return nameConstraintEnabled;
    }

    static boolean isStrictEncoding() {
        return strictEncoding;
    }

    // Resolution order:
    // 1) If a property is set using Security.setProperty(), it takes precedence
    // 2) If it's not, then use the system parameter specified on the java command line
    // 3) If it's not there either, then there is no value for this property (null)
    static String getProperty(final String key) {
        // Any non-null Security value wins, even an empty string; the system property is then
        // never read.
        final String result = Security.getProperty(key);
        if (result != null) {
            return result;
        }
        return System.getProperty(key);
    }

    static String getPropertyOrDefault(final String key, final String defaultValue) {
        String result = Security.getProperty(key);
        if (result == null) {
            // Resolution order:
            // 1) If a property is set using Security.setProperty(), it takes precedence
            // 2) If it's not, then use the system parameter specified on the java command line
            // 3) If it's not there either, then we set a default value
            result = System.getProperty(key);
        }
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    static int getIntProperty(final String key, final int defaultValue) {
        final String result = getProperty(key);
        if (result == null) {
            return defaultValue;
        }
        try {
            // A non-numeric value such as "abc" gives the default. Negative numbers are returned
            // unchanged.
            return Integer.parseInt(result);
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    /*
     * Resolution order:
     * 1) If the set *security* properties agree, use their value.
     * 2) Else, use whatever is set as a *system* property corresponding to the first property in the supplied list.
     * 3) Else, return 'null'.
     */
    static String getConflictFreeProperty(
        final String coreProperty, final String openSslProperty, final String fipsjceProperty, final String label) {
        // A conflict throws here, before the system property is consulted.
        String result = resolveConflictingProperty(coreProperty, openSslProperty, fipsjceProperty, label);
        if (result != null) {
            return result;
        }
        return System.getProperty(coreProperty);
    }
}
