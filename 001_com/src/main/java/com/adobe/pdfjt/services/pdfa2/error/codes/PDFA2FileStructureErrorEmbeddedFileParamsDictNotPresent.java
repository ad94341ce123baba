package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* For each Embedded file the Params Dictionary must be present
*/
public class PDFA2FileStructureErrorEmbeddedFileParamsDictNotPresent extends
PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        return "Embedded file present but no Params Dict present.";
    }

    /**
     * Only the location is stored, so which embedded file lacks Params is known from these numbers
     * alone.
     */
    public PDFA2FileStructureErrorEmbeddedFileParamsDictNotPresent(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
