/*
 * Bookmark error record whose description reports an ImportData action, holding only the
 * bookmark's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionImportDataNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type ImportData.";
    }

    /**
     * Sets the inherited object and generation numbers, which together locate the bookmark
     * carrying the action.
     */
    public PDFA2BookmarkErrorActionImportDataNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
