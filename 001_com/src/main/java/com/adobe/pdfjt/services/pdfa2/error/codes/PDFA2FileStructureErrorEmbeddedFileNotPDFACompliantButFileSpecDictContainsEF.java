package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * An embedded file that is not a PDF/A file is present
 * in a File Spec Dict that has an EF Key.
 */
public class PDFA2FileStructureErrorEmbeddedFileNotPDFACompliantButFileSpecDictContainsEF extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // The text leaves out the EF key condition; it only says the embedded file is not a PDF/A
        // file.
        return "Embedded file present that is not a PDFA file.";
    }

    public PDFA2FileStructureErrorEmbeddedFileNotPDFACompliantButFileSpecDictContainsEF(int objectNumber,
                                                                                       int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
