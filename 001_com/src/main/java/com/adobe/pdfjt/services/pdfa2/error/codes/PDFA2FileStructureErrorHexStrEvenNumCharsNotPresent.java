package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Issue - All hex characters must occur in pairs
 */
public class PDFA2FileStructureErrorHexStrEvenNumCharsNotPresent extends
PDFA2AbstractFileStructureErrorCode {
    
    /**
     * Contains the hex string
     */
    private String hexString;

    public String toString() {
        // An odd count means the last hex digit has no partner; for example, <ABC> has three
        // digits.
        return "Syntax problem: String object invalid (odd number of hexadecimal characters).";
    }

    /**
     *@return the hexString
     */
    public String getHexString() {
        return hexString;
    }

    /**
     * @param hexString the hexString to set
     */
    public void setHexString(String hexString) {
        this.hexString = hexString;
    }

    public PDFA2FileStructureErrorHexStrEvenNumCharsNotPresent(String hexString,
                                                          int objectNumber,
                                                          int genNumber) {
        super();
        // Stored as given, null included; toString never reads it, so its length is not checked
        // here.
        this.hexString = hexString;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
