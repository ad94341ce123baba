package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Embedded File Dictionary must have a AFRelationship Key
* in file specification dictionary (outer)
*/
public class PDFA2FileStructureErrorFileSpecDictAFRelationshipNotPresent extends
PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // The key belongs in the outer file specification dictionary, though the text speaks of
        // the embedded file.
        return "Embedded file does not have AFRelationship key.";
    }

    public PDFA2FileStructureErrorFileSpecDictAFRelationshipNotPresent(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
