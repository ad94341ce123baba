/*
 * Bookmark error record whose description reports a Sound action, holding only the bookmark's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionSoundNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type Sound.";
    }

    /**
     * Sets the inherited object and generation numbers; the sound data is not recorded.
     */
    public PDFA2BookmarkErrorActionSoundNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
