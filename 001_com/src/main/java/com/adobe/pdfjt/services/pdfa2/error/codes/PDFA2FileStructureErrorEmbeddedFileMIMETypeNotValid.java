package com.adobe.pdfjt.services.pdfa2.error.codes;

/**
 * The MIMEType of Embedded file is not valid.
 * Embedded File Dictionary must have a MIME type value.
 */

public class PDFA2FileStructureErrorEmbeddedFileMIMETypeNotValid extends PDFA2AbstractFileStructureErrorCode {
    
    public String toString() {
        // This covers a MIME type that is present but not valid; the rejected value itself is not
        // stored.
        return "Embedded file does not have a valid MIME type entry.";
    }

    public PDFA2FileStructureErrorEmbeddedFileMIMETypeNotValid(int objectNumber,
                                                               int genNumber) {
        super();
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
