/*
 * Error code for an ICC profile at version 5 or newer; it keeps the profile version as text next
 * to the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2XObjectErrorICCProfileVersion5OrNewer extends PDFA2AbstractXObjectErrorCode {

    /**
     * Stored as a String exactly as passed in, with no parsing or range check, so any text or null
     * is kept; the setter can change it later.
     */
    private String profileVersion;

    @Override
    public String toString() {
        return "ICC profile is version 5 or newer.";
    }

    public String getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(String profileVersion) {
        this.profileVersion = profileVersion;
    }

    /**
     * The version string comes first, then the object number, then the generation number.
     */
    public PDFA2XObjectErrorICCProfileVersion5OrNewer(String profileVersion, int objectNumber, int genNumber) {
        this.profileVersion = profileVersion;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
