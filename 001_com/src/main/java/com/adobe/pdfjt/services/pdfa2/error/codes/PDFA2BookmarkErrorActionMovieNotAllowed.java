/*
 * Bookmark error record whose description reports a Movie action, holding only the bookmark's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2BookmarkErrorActionMovieNotAllowed extends PDFA2AbstractBookmarkErrorCode {
    @Override
    public String toString() {
        return "Contains action of type Movie.";
    }

    /**
     * Sets the inherited object and generation numbers, which together name the bookmark object.
     */
    public PDFA2BookmarkErrorActionMovieNotAllowed(int objectNumber, int genNumber) {
        this.objectNumber = objectNumber;
        this.genNumber = genNumber;
    }
}
