package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jcm.cipher.ModuleConfigImpl;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Version and build information of the library: the version, its number and the build date are
 * those of the crypto module ({@code jcm.cipher.VersionInfo}); the product and the build time are
 * what the build recorded in the manifest of the jar (Implementation-Title, the Build-Time main
 * attribute). Outside a jar, or with entries missing, these two are empty strings.
 */
public final class BuildInfo {

    private static final Attributes MAIN_ATTRIBUTES = readMainAttributes();

    private BuildInfo() {
    }

    /**
     * The version of the library, such as "6.2".
     */
    public static String getVersion() {
        return new ModuleConfigImpl().getVersionString();
    }

    /**
     * The version as a number, as a JCE provider takes it.
     */
    public static double getVersionNumber() {
        return new ModuleConfigImpl().getVersionDouble();
    }

    /**
     * The product of the jar (Implementation-Title).
     */
    public static String getProductId() {
        String title = BuildInfo.class.getPackage().getImplementationTitle();
        return title == null ? "" : title;
    }

    /**
     * The product followed by its version, the text a provider description starts with.
     */
    public static String getDescription() {
        String product = getProductId();
        return product.isEmpty() ? getVersion() : product + " " + getVersion();
    }

    /**
     * The build date of the library, such as "20150317".
     */
    public static String getBuildDate() {
        return VersionInfo.BUILD_DATE;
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
        URL url = BuildInfo.class.getResource(BuildInfo.class.getSimpleName() + ".class");
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            if (!(connection instanceof JarURLConnection)) {
                return null;
            }
            connection.setUseCaches(false);
            Manifest manifest = ((JarURLConnection) connection).getManifest();
            return manifest == null ? null : manifest.getMainAttributes();
        } catch (IOException e) {
            return null;
        }
    }
}
