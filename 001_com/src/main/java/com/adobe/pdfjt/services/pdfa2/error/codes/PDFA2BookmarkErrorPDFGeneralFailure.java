/*
 * Bookmark error record whose description reports a general problem with the PDF document,
 * identified by object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorPDFGeneralFailure extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "There is some problem with PDF document.";
    }

    /**
     * Sets the inherited object and generation numbers, tying the failure to the bookmark being
     * examined.
     */
    public PDFA2BookmarkErrorPDFGeneralFailure(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
