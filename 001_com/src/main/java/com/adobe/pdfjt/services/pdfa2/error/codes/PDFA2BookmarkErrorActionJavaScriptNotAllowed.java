/*
 * Bookmark error record whose description reports a JavaScript action, holding only the bookmark's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionJavaScriptNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type JavaScript.";
    }

    /**
     * Sets the inherited object and generation numbers; the script content itself is not recorded.
     */
    public PDFA2BookmarkErrorActionJavaScriptNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
