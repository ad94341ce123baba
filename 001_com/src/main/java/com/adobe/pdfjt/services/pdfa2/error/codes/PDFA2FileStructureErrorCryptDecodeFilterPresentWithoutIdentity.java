package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* A stream object uses a Crypt filter with a name
* other than Identity.
 */

public class PDFA2FileStructureErrorCryptDecodeFilterPresentWithoutIdentity
        extends PDFA2AbstractFileStructureErrorCode {
    
    /**
     * Name
     */
    private String name;

    public String toString() {
        // Identity is the one Crypt filter name the message allows; the name actually used is kept
        // in name.
        return "Stream object uses Crypt filter with a name other than 'Identity'.";
    }

    /**
     *@return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public PDFA2FileStructureErrorCryptDecodeFilterPresentWithoutIdentity(String name,
                                                                          int objectNumber,
                                                                          int genNumber) {
        super();
        // Stored as given, null included, and may be replaced later through setName.
        this.name = name;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
