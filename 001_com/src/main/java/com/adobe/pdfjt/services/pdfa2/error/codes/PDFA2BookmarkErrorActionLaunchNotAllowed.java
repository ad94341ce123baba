/*
 * Bookmark error record whose description reports a Launch action, holding only the bookmark's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionLaunchNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type Launch.";
    }

    /**
     * Sets the inherited object and generation numbers; the launch target is not recorded.
     */
    public PDFA2BookmarkErrorActionLaunchNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
