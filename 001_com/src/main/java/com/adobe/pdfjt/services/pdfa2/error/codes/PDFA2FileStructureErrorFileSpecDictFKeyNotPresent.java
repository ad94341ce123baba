package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * An embedded file is present but its File Spec Dict has no F Key.
 */
public class PDFA2FileStructureErrorFileSpecDictFKeyNotPresent extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // This covers the F key only; the UF key has its own code. Neither stores the file name.
        return "Embedded file present but no F key.";
    }

    public PDFA2FileStructureErrorFileSpecDictFKeyNotPresent(int objectNumber,
                                                             int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
