/*
 * Bookmark error record whose description reports an action destination specifying an invalid
 * page, identified by the bookmark's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorNullPageAsDestination extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Destination for action specifies invalid page.";
    }

    /**
     * Sets the inherited object and generation numbers; the destination itself is not stored.
     */
    public PDFA2BookmarkErrorNullPageAsDestination(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
