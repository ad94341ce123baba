package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * An embedded file is present but its File Spec Dict has no UF Key.
 */
public class PDFA2FileStructureErrorFileSpecDictUFKeyNotPresent extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // This covers the UF key only; the F key has its own code. Only the location is stored.
        return "Embedded file present but no UF key.";
    }

    public PDFA2FileStructureErrorFileSpecDictUFKeyNotPresent(int objectNumber,
                                                              int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
