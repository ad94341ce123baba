/*
 * Outline root: the dictionary at the top of the bookmark tree, which holds the top-level
 * bookmarks through the First, Last and Count entries inherited from PDFBookmarkNode. Instances
 * come either from an existing object through getInstance, which reuses a cached wrapper when one
 * exists, or from newSkeletonInstance and newInstance, which create a new dictionary typed
 * Outlines with Count 0.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFBookmarkRoot extends PDFBookmarkNode {

    private PDFBookmarkRoot(final CosObject cosObj) throws PDFInvalidDocumentException {
        super(cosObj);
    }

    /**
     * Returns null for a missing or PDF null object; otherwise returns the wrapper cached for that
     * object, creating a new one only when none is cached.
     */
    public static PDFBookmarkRoot getInstance(final CosObject cosObj) throws PDFInvalidDocumentException {
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }
        PDFBookmarkRoot result = PDFCosObject.getCachedInstance(cosObj, PDFBookmarkRoot.class);
        if (result == null) {
            result = new PDFBookmarkRoot(cosObj);
        }
        return result;
    }

    public static PDFBookmarkRoot newSkeletonInstance(final PDFDocument pdf) throws PDFInvalidDocumentException,
                                                                                    PDFIOException,
                                                                                    PDFSecurityException {

        final CosDictionary dict = PDFCosObject.newCosDictionary(pdf);

        dict.put(ASName.k_Type, ASName.k_Outlines);

        final PDFBookmarkRoot result = new PDFBookmarkRoot(dict);

        // Count starts at 0, so hasCount is true and getCount reads 0 before any bookmark is
        // added.
        result.setCount(0);

        return result;
    }

    public static PDFBookmarkRoot newInstance(final PDFDocument pdf,
                                              final PDFBookmark bm)
               throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException {

        final PDFBookmarkRoot result = PDFBookmarkRoot.newSkeletonInstance(pdf);
        if (bm != null) {
            // appendLastKid makes bm both First and Last and sets its Parent, but leaves Count at
            // 0.
            PDFBookmarkUtils.appendLastKid(bm, result);
        }
        return result;
    }

    /**
     * Delegates to the first kid's findDepthFirst; with no kids the result is null.
     */
    @Override
    public PDFBookmark findDepthFirst(final String title)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        PDFBookmark result = null;
        final PDFBookmark firstKid = getFirstKid();
        if (firstKid != null) {
            result = firstKid.findDepthFirst(title);
        }
        return result;
    }

    /**
     * Missing and negative Count values both read as 0; for example, Count -3 gives 0 and Count 4
     * gives 4.
     */
    @Override
    public int getCount()
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        final Integer coCount = getDictionaryIntValue(ASName.k_Count);
        if (coCount != null) {
            return coCount.intValue() > 0 ? coCount.intValue() : 0;
        }
        return 0;
    }

}
