package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * The MIMEType is not defined in Embedded File Dictionary.
 * Embedded File Dictionary must have a MIME type value.
 */
public class PDFA2FileStructureErrorEmbeddedFileMIMETypeNotPresent extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // This covers a missing MIME type; a present but unusable one has the NotValid code
        // instead.
        return "Embedded file does not have MIME type entry.";
    }

    public PDFA2FileStructureErrorEmbeddedFileMIMETypeNotPresent(int objectNumber,
                                                                 int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
