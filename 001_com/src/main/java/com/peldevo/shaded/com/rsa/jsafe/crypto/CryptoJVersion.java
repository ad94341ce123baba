package com.peldevo.shaded.com.rsa.jsafe.crypto;

import com.peldevo.shaded.com.rsa.cryptoj.core.BuildInfo;
import com.peldevo.shaded.com.rsa.jcm.cipher.VersionInfo;

/**
 * This class provides information about the version of the Crypto-J toolkit. This includes information like the BSAFE
 * version and the build information.
 * 
 * 
 */
public final class CryptoJVersion
{

    /**
     * Do nothing
     */
    private CryptoJVersion()
    {
    }

    /**
     * @return the Crypto-J version
     */
    public static String getVersionString()
    {
        // Same value as CryptoJ.CRYPTO_J_VERSION, but read on each call rather than once when the
        // class loads.
        return VersionInfo.getVersionString();
    }

    /**
     * 
     * @return Crypto-J product id.
     */
    public static String getProductID()
    {
        return BuildInfo.getProductId();
    }

    /**
     * 
     * @return always <code>null</code>
     */
    public static String getProductPkg()
    {
        // Fixed value; no package name is reported.
        return null;
    }

    /**
     * 
     * @return the date the toolkit was built.
     */
    public static String getBuildDate()
    {
        return VersionInfo.BUILD_DATE;
    }

    /**
     * 
     * @return the time the toolkit was built.
     */
    public static String getBuildTime()
    {
        return BuildInfo.getBuildTime();
    }

    /**
     * 
     * @return always <code>false</code>
     */
    public static boolean isEval()
    {
        return false;
    }

    /**
     * 
     * @return always <code>false</code>
     */
    public static boolean evalLicAvailable()
    {
        return false;
    }

    /**
     * 
     * @return always an empty string
     */
    public static synchronized String getLicenseInfo()
    {
        // Fixed value; the lock has no state to protect, so the result is the same with or without
        // it.
        return "";
    }
}
