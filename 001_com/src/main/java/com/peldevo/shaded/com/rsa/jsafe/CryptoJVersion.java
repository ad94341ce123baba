package com.peldevo.shaded.com.rsa.jsafe;

import com.peldevo.shaded.com.rsa.cryptoj.core.BuildInfo;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;

/**
 * The CryptoJVersion provides an application access to toolkit version information.
 */
public final class CryptoJVersion {

    /**
     * Private so the class is used only through its static methods.
     */
    private CryptoJVersion() {}

    /**
     * Returns the version of the toolkit.
     * 
     * @return the version of the toolkit
     */
    public static String getVersionString() {
        // Same source as CryptoJ.CRYPTO_J_VERSION.
        return VersionInfo.getVersionString();
    }

    /**
     * Return string indicating product.
     * 
     * @return the product string
     */
    public static String getProductID() {
        return BuildInfo.getProductId();
    }

    /**
     * Returns the product package string.
     * 
     * @return always null
     */
    public static String getProductPkg() {
        // Always null, so callers must not dereference the result.
        return null;
    }

    /**
     * Returns the build date.
     * 
     * @return the build date
     */
     public static String getBuildDate() {
        return VersionInfo.BUILD_DATE;
    }

    /**
     * Returns the build time.
     * 
     * @return the build time
     */
     public static String getBuildTime() {
        return BuildInfo.getBuildTime();
    }

    /**
     * Determines if this is an evaluation toolkit.
     * 
     * @return always false
     */
    public static boolean isEval() {
        // Fixed to false, and so is evalLicAvailable below.
        return false;
    }

    /**
     * Checks to see if an evaluation license is available.
     * 
     * @return always false
     */
    public static boolean evalLicAvailable() {
        return false;
    }

    /**
     * Returns the license information of the toolkit.
     * 
     * @return always an empty string
     */
    public synchronized static String getLicenseInfo() {
        // Always the empty string, never null, unlike getProductPkg.
        return "";
    }
}
