/*
 * Bookmark error record whose description reports a GoTo3DView action, holding only the bookmark's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionGoTo3DViewNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type GoTo3DView.";
    }

    /**
     * Sets the inherited object and generation numbers; unlike annotation errors, no subtype or
     * flags value is kept.
     */
    public PDFA2BookmarkErrorActionGoTo3DViewNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
