/*
 * Static helpers that splice bookmarks into a node's kid chain by rewriting the node's First and
 * Last entries and the bookmarks' Next, Previous and Parent links. insertAfterKid and replaceKid
 * accept a bookmark that already heads a Next chain and move the whole run, setting the parent of
 * each member. None of them changes Count.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

public class PDFBookmarkUtils {

    /**
     * Appends child after the node's current last kid. Last is read before First is tested, so on
     * an empty node oldLast is null, child becomes both First and Last, and its Previous is set to
     * null.
     */
    public static void appendLastKid(final PDFBookmark child,
                                     final PDFBookmarkNode kid)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        final PDFBookmark oldLast = kid.getLastKid();

        if (!kid.dictionaryContains(ASName.k_First)) {
            kid.setFirst(child);
        }
        if (oldLast != null) {
            oldLast.setNext(child);
        }
        child.setPrevious(oldLast);
        kid.setLast(child);
        child.setDictionaryValue(ASName.k_Parent, kid);
    }

    /**
     * Places the chain headed by beforeKid right after afterKid, or at the front when afterKid is
     * null, then reconnects the old successor after the chain's last member. A null beforeKid
     * leaves everything unchanged.
     */
    public static void insertAfterKid(final PDFBookmark afterKid,
                                      final PDFBookmark beforeKid,
                                      final PDFBookmarkNode parent)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        if (beforeKid == null) {
            return;
        }

        PDFBookmark followingKid = null;

        if (afterKid == null) {
            followingKid = parent.getFirstKid();
            parent.setFirst(beforeKid);
        }
        else {
            followingKid = afterKid.getNext();
            afterKid.setNext(beforeKid);
            beforeKid.setPrevious(afterKid);
        }

        PDFBookmark cur = beforeKid;
        PDFBookmark last = null;
        while (cur != null) {
            cur.setParent(parent);
            last = cur;
            cur = cur.getNext();
        }

        // When nothing follows the insertion point, the chain's last member becomes the node's
        // Last. For example, inserting X→Y after the current last kid C gives C→X→Y with Last set
        // to Y.
        if (followingKid == null) {
            parent.setLast(last);
        }
        else {
            last.setNext(followingKid);
            followingKid.setPrevious(last);
        }
    }

    /**
     * Puts the chain headed by newKid in oldKid's place, or unlinks oldKid when newKid is null,
     * and updates First or Last when oldKid was at either end.
     */
    public static void replaceKid(final PDFBookmark oldKid,
                                  final PDFBookmark newKid,
                                  final PDFBookmarkNode parent)
           throws PDFInvalidDocumentException,
                  PDFIOException,
                  PDFSecurityException {

        final PDFBookmark prev = oldKid.getPrevious();
        final PDFBookmark next = oldKid.getNext();
        if (newKid == null) {
            if (prev == null) {
                parent.setFirst(next);
            }
            else {
                prev.setNext(next);
            }
            if (next == null) {
                parent.setLast(prev);
            }
            else {
                next.setPrevious(prev);
            }
            return;
        }

        newKid.setPrevious(prev);
        if (prev == null) {
            parent.setFirst(newKid);
        }
        else {
            prev.setNext(newKid);
        }

        PDFBookmark cur = newKid;
        PDFBookmark last = null;
        while (cur != null) {
            cur.setParent(parent);
            last = cur;
            cur = cur.getNext();
        }
        // The tail of the new chain takes over oldKid's Next, so A→old→C with the new chain X→Y
        // becomes A→X→Y→C.
        last.setNext(next);
        if (next == null) {
            parent.setLast(last);
        }
        else {
            next.setPrevious(last);
        }
    }
}
