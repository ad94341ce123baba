/*
 * Bookmark error record whose description reports a SetOCGState action, holding only the
 * bookmark's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionSetOCGStateNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type SetOCGState.";
    }

    /**
     * Sets the inherited object and generation numbers; the optional content groups affected are
     * not recorded.
     */
    public PDFA2BookmarkErrorActionSetOCGStateNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
