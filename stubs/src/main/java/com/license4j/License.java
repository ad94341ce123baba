// Stand-in for com.license4j.License (the License4J licensing library, not served by any registry):
// the result of validating a licence file. Status 0 would mean valid; this stand-in never gives it.
package com.license4j;

public class License
{
    /** The file could not be read. */
    public static final int STATUS_FILE_NOT_FOUND = 1;
    /** The file was read but holds no licence this stand-in accepts (none is ever accepted). */
    public static final int STATUS_INVALID = 2;

    private final int statusCode;
    private final String licenseFile;

    License(int statusCode, String licenseFile)
    {
        this.statusCode = statusCode;
        this.licenseFile = licenseFile;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getLicenseFile()
    {
        return licenseFile;
    }
}
