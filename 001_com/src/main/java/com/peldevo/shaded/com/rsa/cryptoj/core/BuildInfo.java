package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Version and build information of the toolkit as the build recorded it in the manifest of its
 * jar: the version and product from the package (Implementation-Version, Implementation-Title), the
 * build date and time from the Build-Date and Build-Time main attributes. Outside a jar, or with
 * entries missing, the values are empty strings and the version number is 0.
 */
public final class BuildInfo {

    private static final Attributes MAIN_ATTRIBUTES = readMainAttributes();

    private BuildInfo() {
    }

    /**
     * The Implementation-Version of the jar.
     */
    public static String getVersion() {
        String version = BuildInfo.class.getPackage().getImplementationVersion();
        return version == null ? "" : version;
    }

    /**
     * The leading "major.minor" number of the version, as a JCE provider takes it; 0 when the
     * version has none.
     */
    public static double getVersionNumber() {
        String version = getVersion();
        int end = 0;
        boolean dot = false;
        while (end < version.length()) {
            char c = version.charAt(end);
            if (c == '.' && !dot) {
                dot = true;
            } else if (c < '0' || c > '9') {
                break;
            }
            end++;
        }
        String number = version.substring(0, end);
        if (number.endsWith(".")) {
            number = number.substring(0, number.length() - 1);
        }
        return number.isEmpty() ? 0 : Double.parseDouble(number);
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
        String version = getVersion();
        if (product.isEmpty()) {
            return version;
        }
        return version.isEmpty() ? product : product + " " + version;
    }

    /**
     * The Build-Date entry of the jar manifest.
     */
    public static String getBuildDate() {
        return mainAttribute("Build-Date");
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
