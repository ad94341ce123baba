/*
 * Error code for an ICC profile older than version 2; it carries the version text found along with
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorICCProfileVersionOlderThan2 extends PDFA2AbstractXObjectErrorCode {

    /**
     * Any String, including null, is accepted without parsing; the setter overwrites the value
     * passed to the constructor.
     */
    private String profileVersion;

    @Override
    public String toString() {
        return "ICC profile is older than version 2.";
    }

    public String getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(String profileVersion) {
        this.profileVersion = profileVersion;
    }

    /**
     * The version comes first, then the two identifying numbers.
     */
    public PDFA2XObjectErrorICCProfileVersionOlderThan2(String profileVersion, int objectNumber, int genNumber) {
        this.profileVersion = profileVersion;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
