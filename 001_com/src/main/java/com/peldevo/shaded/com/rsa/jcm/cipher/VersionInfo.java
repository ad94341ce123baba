/*
 * Holds version and build constants and exposes the version as a string and a double; the private
 * constructor prevents instances.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public final class VersionInfo
{
    static final String VERSION = "6.2";
    static final double VERSION_NUMBER = 6.2D;
    public static final String BUILD_DATE = "20150317";
    static final String BUILD_NUMBER = "1019";

    private VersionInfo()
    {
    }

    public static double getVersionDouble()
    {
        return VERSION_NUMBER;
    }

    public static String getVersionString()
    {
        return VERSION;
    }

}
