package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Issue - The endobj keyword of a PDF object shall be preceded by an EOL marker.
 */
public class PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL extends
PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // This starts with "Syntax problem:" like the other syntax codes here, unlike its
        // followed-by-EOL counterpart.
        return "Syntax problem: Indirect object 'endobj' keyword not preceded by an EOL marker.";
    }

    public PDFA2FileStructureErrorEndobjKwdNotPrecededByEOL(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
