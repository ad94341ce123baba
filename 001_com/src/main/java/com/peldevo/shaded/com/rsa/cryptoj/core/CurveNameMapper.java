/*
 * Resolves curve names and identifiers to module curve names, in any case and with surrounding
 * spaces, and resolves module names to one dotted identifier. A static block fills two maps once,
 * when the class loads. Both lookups read only those maps afterwards. oidFor goes through mapName
 * first, so any accepted alias also yields an identifier.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the standard names of the NIST curves (SEC 2, X9.62 and FIPS 186 names, and their
 * object identifiers) to the names the crypto modules know them by, such as {@code "P256"}.
 */
public final class CurveNameMapper
{
    /**
     * Maps each lower-cased alias or module name to the module name. Both maps must be declared
     * above the static block, because static initializers run in text order and add would
     * otherwise find them null.
     */
    private static final Map<String, String> NAMES = new HashMap<String, String>();

    /** Module name to object identifier (the last alias of each curve). */
    private static final Map<String, String> OIDS = new HashMap<String, String>();

    static {
        add("P192", "secp192r1", "prime192v1", "P-192", "NIST P-192", "1.2.840.10045.3.1.1");
        add("P224", "secp224r1", "P-224", "NIST P-224", "1.3.132.0.33");
        add("P256", "secp256r1", "prime256v1", "P-256", "NIST P-256", "1.2.840.10045.3.1.7");
        add("P384", "secp384r1", "P-384", "NIST P-384", "1.3.132.0.34");
        add("P521", "secp521r1", "P-521", "NIST P-521", "1.3.132.0.35");
        add("K163", "sect163k1", "K-163", "NIST K-163", "1.3.132.0.1");
        add("K233", "sect233k1", "K-233", "NIST K-233", "1.3.132.0.26");
        add("K283", "sect283k1", "K-283", "NIST K-283", "1.3.132.0.16");
        add("K409", "sect409k1", "K-409", "NIST K-409", "1.3.132.0.36");
        add("K571", "sect571k1", "K-571", "NIST K-571", "1.3.132.0.38");
        add("B163", "sect163r2", "B-163", "NIST B-163", "1.3.132.0.15");
        add("B233", "sect233r1", "B-233", "NIST B-233", "1.3.132.0.27");
        add("B283", "sect283r1", "B-283", "NIST B-283", "1.3.132.0.17");
        add("B409", "sect409r1", "B-409", "NIST B-409", "1.3.132.0.37");
        add("B571", "sect571r1", "B-571", "NIST B-571", "1.3.132.0.39");
    }

    private CurveNameMapper()
    {
    }

    /**
     * At least one alias is required: with none, aliases.length - 1 is -1 and the last line
     * throws. A repeated alias overwrites the earlier mapping.
     */
    private static void add(String moduleName, String... aliases)
    {
        // The module name maps to itself too, so mapName("p256") returns "P256".
        NAMES.put(moduleName.toLowerCase(Locale.ROOT), moduleName);
        for (String alias : aliases) {
            NAMES.put(alias.toLowerCase(Locale.ROOT), moduleName);
        }
        // For P256 this stores the final argument, "1.2.840.10045.3.1.7", so each call must pass
        // the identifier last.
        OIDS.put(moduleName, aliases[aliases.length - 1]);
    }

    /**
     * @param name a curve name, in any case
     * @return the module's name of the curve, or {@code null} if the name is not known
     */
    public static String mapName(String name)
    {
        if (name == null) {
            return null;
        }
        // Example: " Prime256V1 " is trimmed and lower-cased to "prime256v1", which yields "P256".
        return NAMES.get(name.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * @param name a curve name the mapper knows
     * @return the object identifier of the curve in dotted form, or {@code null}
     */
    public static String oidFor(String name)
    {
        String moduleName = mapName(name);
        // Example: oidFor("secp256r1") maps to "P256" and returns its stored identifier. An
        // unknown or null name returns null without reading OIDS.
        return moduleName == null ? null : OIDS.get(moduleName);
    }
}
