/*
 * Reports a header version outside 1.0 to 1.7, keeping the version text from the header alongside
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Issue: PDF Version is invalid (must be between 1.0 and 1.7)
 */
public class PDFA2FileStructureErrorHeaderVersionInvalid extends PDFA2AbstractFileStructureErrorCode {

    /**
     * Kept as the raw text passed to the constructor; toString does not include it, so callers
     * read it through the getter.
     */
    private String headerVersion;
    
    public String toString() {
        return "PDF version number in file header is not between 1.0 and 1.7.";
    }

   
    /**
     * @return the headerVersion
     */
    public String getHeaderVersion() {
        return headerVersion;
    }


    /**
     * @param headerVersion the headerVersion to set
     */
    public void setHeaderVersion(String headerVersion) {
        this.headerVersion = headerVersion;
    }


    public PDFA2FileStructureErrorHeaderVersionInvalid(String headerVersion,
                                                       int objectNumber,
                                                       int genNumber) {
        super();
        this.headerVersion = headerVersion;
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
