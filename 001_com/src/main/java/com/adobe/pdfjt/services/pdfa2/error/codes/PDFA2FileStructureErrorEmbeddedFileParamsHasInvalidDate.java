/*
 * Reports an embedded file whose parameter dictionary has no modification date entry, as the
 * message text states; it carries only the object and generation numbers that locate the file.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * The Parameter Dictionary must have a Modification date.
 */
public class PDFA2FileStructureErrorEmbeddedFileParamsHasInvalidDate extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        return "Embedded file has Parameter Dictionary without modification date entry..";
    }

    public PDFA2FileStructureErrorEmbeddedFileParamsHasInvalidDate(int objectNumber,
                                                                   int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
