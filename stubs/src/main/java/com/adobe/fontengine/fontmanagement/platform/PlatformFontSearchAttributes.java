// Stand-in for com.adobe.fontengine.fontmanagement.platform.PlatformFontSearchAttributes (Adobe's font engine AFE, not served by any registry):
// what a platform font is searched by: its family name.
package com.adobe.fontengine.fontmanagement.platform;

public class PlatformFontSearchAttributes {
    private final String familyName;

    public PlatformFontSearchAttributes(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
