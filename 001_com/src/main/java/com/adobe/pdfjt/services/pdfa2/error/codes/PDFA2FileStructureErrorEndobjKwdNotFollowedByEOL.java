package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * Issue - The "endobj" keyword shall be followed by the <EOL> marker.
 */
public class PDFA2FileStructureErrorEndobjKwdNotFollowedByEOL extends
PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // This is the counterpart of the preceded-by-EOL code; together the two cover both sides
        // of endobj.
        return "Indirect object 'endobj' keyword not followed by an EOL marker.";
    }

    public PDFA2FileStructureErrorEndobjKwdNotFollowedByEOL(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;

    }

}
