/*
 * Parses a PKCS #11 provider configuration from a properties stream or file and caches it. The
 * first a(String, InputStream) call for a name reads, validates and stores the result in a static
 * map. Later calls with that name return the stored object without touching their stream, until
 * a(String) removes the entry. Both static methods synchronize on the class, so concurrent callers
 * get one instance per name.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The configuration of a JsafeJCEPKCS11 provider, read in java.util.Properties form:
 * <ul>
 * <li>{@code name} (required): the provider name suffix</li>
 * <li>{@code library} (required): the path of the PKCS #11 driver library</li>
 * <li>{@code token}: the key that selects the token of the library</li>
 * <li>{@code description}: the provider information text</li>
 * </ul>
 * The configuration is read once per provider name and held until {@link #a(String)} releases it,
 * since the provider constructor asks for it several times and a stream can be read only once.
 */
public final class na
{
    private static final Map<String, na> READ = new HashMap<String, na>();

    private final String name;
    private final String library;
    private final String description;
    private final String token;

    private na(String name, String library, String description, String token)
    {
        this.name = name;
        this.library = library;
        this.description = description;
        this.token = token;
    }

    /**
     * @param providerName the configuration file name, or the unique name given to a stream
     * @param configStream the configuration, or {@code null} to read the file providerName
     * @return the configuration
     * @throws IllegalArgumentException if the configuration cannot be read or lacks a required entry
     */
    public static synchronized na a(String providerName, InputStream configStream)
    {
        // A cache hit ignores configStream entirely, even if that stream holds different settings.
        na config = READ.get(providerName);
        if (config != null) {
            return config;
        }
        Properties properties = new Properties();
        try {
            if (configStream != null) {
                // The caller's stream is read but not closed here; the caller keeps ownership of
                // it.
                properties.load(configStream);
            } else {
                // Without a stream, the provider name is taken as a file path, resolved against
                // the working directory when it is relative.
                InputStream in = new FileInputStream(providerName);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            // A missing file also arrives here, since FileNotFoundException is an IOException.
            throw new IllegalArgumentException("Could not read the PKCS11 configuration: " + e.getMessage());
        }
        String name = trimmed(properties.getProperty("name"));
        String library = trimmed(properties.getProperty("library"));
        // trimmed has already turned blank values into null, so an entry of only spaces counts as
        // missing.
        if (name == null || library == null) {
            throw new IllegalArgumentException("The PKCS11 configuration must give name and library.");
        }
        String description = trimmed(properties.getProperty("description"));
        if (description == null) {
            description = "JsafeJCEPKCS11 provider for " + library;
        }
        config = new na(name, library, description, trimmed(properties.getProperty("token")));
        // Only a complete configuration is cached. After any exception nothing is stored, so a
        // later call reads the source again.
        READ.put(providerName, config);
        return config;
    }

    /**
     * Releases the configuration held for a provider name.
     *
     * @param providerName the name given to {@link #a(String, InputStream)}
     */
    public static synchronized void a(String providerName)
    {
        // Removing a name that was never read does nothing.
        READ.remove(providerName);
    }

    /** @return the provider name suffix */
    public String a()
    {
        return name;
    }

    /** @return the path of the PKCS #11 driver library */
    public String b()
    {
        return library;
    }

    /** @return the provider information text */
    public String c()
    {
        return description;
    }

    /** @return the key of the token, or {@code null} */
    public String d()
    {
        return token;
    }

    private static String trimmed(String value)
    {
        if (value == null) {
            return null;
        }
        String t = value.trim();
        // For example, "  lib.so " gives "lib.so", and "   " gives null.
        return t.isEmpty() ? null : t;
    }
}
