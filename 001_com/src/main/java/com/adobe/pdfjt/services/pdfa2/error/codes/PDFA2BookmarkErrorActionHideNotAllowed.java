/*
 * Bookmark error record whose description reports a Hide action, holding only the bookmark's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionHideNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type Hide.";
    }

    /**
     * Sets the inherited object and generation numbers, which together name the bookmark's
     * indirect PDF object.
     */
    public PDFA2BookmarkErrorActionHideNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
