/*
 * Reads the library name and version from the manifest of the jar holding this class, through its
 * Package, turning absent values into empty strings; getProducer joins the two.
 */
package com.adobe.pdfjt;

/**
 * The name and version of this library as the build recorded them in the manifest of its jar
 * (Implementation-Title and Implementation-Version). Outside a jar, or with entries missing, the
 * values are empty strings.
 */
public final class Version
{
    /**
     * Only static methods are offered, so no instances are made.
     */
    private Version()
    {
    }

    /**
     * The Implementation-Version of the jar.
     */
    public static String getVersion()
    {
        String version = Version.class.getPackage().getImplementationVersion();
        return version == null ? "" : version;
    }

    /**
     * The producer written into documents and signature build data: the Implementation-Title of
     * the jar followed by its version.
     */
    public static String getProducer()
    {
        String title = Version.class.getPackage().getImplementationTitle();
        String version = getVersion();
        // With title T and version V the result is "T V". With no title it is V alone, and with a
        // title but no version it is T alone.
        if (title == null || title.isEmpty())
        {
            return version;
        }
        return version.isEmpty() ? title : title + " " + version;
    }
}
