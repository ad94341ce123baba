/*
 * Reports an embedded file whose dictionary lacks an AF entry, storing the object and generation
 * numbers of that file in inherited fields.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
* Embedded File Dictionary must have an AF entry
*/
public class PDFA2FileStructureErrorEmbeddedFileAFNotPresent extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        return "Embedded file does not have AF entry..";
    }

    public PDFA2FileStructureErrorEmbeddedFileAFNotPresent(int objectNumber, int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }

}
