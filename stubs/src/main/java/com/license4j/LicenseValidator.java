// Stand-in for com.license4j.LicenseValidator (the License4J licensing library, not served by any
// registry). It refuses every licence: there is no key, setting or file that makes it return status
// 0. A missing or unreadable file gives STATUS_FILE_NOT_FOUND, any other file STATUS_INVALID.
package com.license4j;

import java.io.File;

public final class LicenseValidator
{
    private LicenseValidator()
    {
    }

    public static License validateLicenseFile(String licenseFilePath, String publicKey, String internalString,
        String nameForValidation, String companyForValidation, String hardwareIdForValidation, String productVersion)
    {
        File file = licenseFilePath == null ? null : new File(licenseFilePath);
        if (file == null || !file.isFile() || !file.canRead())
        {
            return new License(License.STATUS_FILE_NOT_FOUND, licenseFilePath);
        }
        // Only the path is read and every other argument is ignored, unlike License4J, which
        // checks them.
        return new License(License.STATUS_INVALID, licenseFilePath);
    }
}
