/*
 * Reports the product name, a description and the build time for the library. The manifest main
 * attributes are read once, when the class initialises, from the jar that holds this class. The
 * product name comes from the package's implementation title instead, and the description adds the
 * crypto module's version string after it. Every lookup turns a missing value into an empty
 * string, so callers never get null.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Build information of the library that its crypto module ({@code jcm.cipher.VersionInfo}, which
 * gives the version, its number and the build date) does not hold: the product and the build time
 * as the build recorded them in the manifest of the jar (Implementation-Title, the Build-Time main
 * attribute). Outside a jar, or with entries missing, these are empty strings.
 */
public final class BuildInfo {

    /**
     * A null here, for no jar or no manifest, is kept, and mainAttribute then returns "" for every
     * name.
     */
    private static final Attributes MAIN_ATTRIBUTES = readMainAttributes();

    private BuildInfo() {
    }

    /**
     * The product of the jar (Implementation-Title).
     */
    public static String getProductId() {
        // The title comes from the package, not from MAIN_ATTRIBUTES, and it is null when the
        // class loader defines no package title.
        String title = BuildInfo.class.getPackage().getImplementationTitle();
        return title == null ? "" : title;
    }

    /**
     * The product followed by its version, the text a provider description starts with.
     */
    public static String getDescription() {
        String product = getProductId();
        // With no title the description is the version string alone, so it never starts with a
        // space.
        return product.isEmpty() ? VersionInfo.getVersionString() : product + " " + VersionInfo.getVersionString();
    }

    /**
     * The Build-Time entry of the jar manifest.
     */
    public static String getBuildTime() {
        return mainAttribute("Build-Time");
    }

    private static String mainAttribute(String name) {
        String value = MAIN_ATTRIBUTES == null ? null : MAIN_ATTRIBUTES.getValue(name);
        return value == null ? "" : value;
    }

    /**
     * The main attributes of the manifest of the jar this class was loaded from, or null when it
     * was not loaded from a jar or the manifest cannot be read.
     */
    private static Attributes readMainAttributes() {
        // Looks up this class's own .class resource, whose URL is a jar URL only when the class
        // was loaded from a jar.
        URL url = BuildInfo.class.getResource(BuildInfo.class.getSimpleName() + ".class");
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            if (!(connection instanceof JarURLConnection)) {
                return null;
            }
            // Caching is turned off so this connection does not use a cached jar file.
            connection.setUseCaches(false);
            Manifest manifest = ((JarURLConnection) connection).getManifest();
            return manifest == null ? null : manifest.getMainAttributes();
        } catch (IOException e) {
            // A read failure counts as having no manifest, so class initialisation does not fail
            // because of it.
            return null;
        }
    }
}
