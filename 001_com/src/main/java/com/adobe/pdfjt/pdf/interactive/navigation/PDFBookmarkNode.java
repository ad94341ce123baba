/*
 * Shared base for outline nodes (the outline root and individual bookmarks) that reads and writes
 * the First, Last and Count entries of the underlying dictionary and follows the sibling chain
 * that First starts and each bookmark's Next continues. getNumKids and setKids both record object
 * numbers while following that chain, so a chain that loops back to an object already seen ends in
 * PDFInvalidDocumentException instead of running forever. The inner Iterator does a depth-first,
 * pre-order walk, and hasNext is what moves it. next only records and returns the current
 * bookmark. The following hasNext call then moves to the first kid, else the next sibling, else
 * the next sibling of the nearest ancestor that has one.
 */
package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class PDFBookmarkNode extends PDFCosDictionary {

    protected PDFBookmarkNode(final CosObject cosObj) throws PDFInvalidDocumentException {
        super(cosObj);
    }

    /**
     * Wraps the First entry through PDFBookmark.getInstance; getNumKids, setKids and the iterator
     * all start from this value and take null to mean no kids.
     */
    public PDFBookmark getFirstKid() throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException {

        return PDFBookmark.getInstance(getDictionaryCosObjectValue(ASName.k_First));
    }

    public PDFBookmark getLastKid() throws PDFInvalidDocumentException,
                                           PDFIOException,
                                           PDFSecurityException {

        return PDFBookmark.getInstance(getDictionaryCosObjectValue(ASName.k_Last));
    }

    public void setLast(final PDFBookmark last) throws PDFInvalidDocumentException,
                                                       PDFIOException,
                                                       PDFSecurityException {

        setDictionaryValue(ASName.k_Last, last);
    }

    public void setFirst(final PDFBookmark first) throws PDFInvalidDocumentException,
                                                         PDFIOException,
                                                         PDFSecurityException {

        setDictionaryValue(ASName.k_First, first);
    }

    /**
     * Each subclass decides how the stored Count is read; the root version turns missing or
     * negative values into 0.
     */
    public abstract int getCount() throws PDFInvalidDocumentException,
                                          PDFIOException,
                                          PDFSecurityException;

    /**
     * Shows whether Count is present at all, which the root's getCount cannot show, since it
     * returns 0 both when Count is absent and when it is zero or negative.
     */
    public boolean hasCount() throws PDFInvalidDocumentException,
                                     PDFIOException,
                                     PDFSecurityException {

        return dictionaryContains(ASName.k_Count);
    }

    /**
     * Writes Count exactly as given; nothing in the chain-editing methods updates it, so callers
     * that change the kids must set it themselves.
     */
    public void setCount(final int count) throws PDFInvalidDocumentException,
                                                 PDFIOException,
                                                 PDFSecurityException {

        setDictionaryIntValue(ASName.k_Count, count);
    }

    /**
     * Counts only the direct kids by following First and then Next, not deeper descendants.
     * Example: First A (object 5), A.Next B (object 7), B.Next null gives 2; if B.Next led back to
     * A, object 5 would be added a second time and markVisited would throw.
     */
    public int getNumKids() throws PDFInvalidDocumentException,
                                   PDFIOException,
                                   PDFSecurityException {

        final Set<Integer> visited = new HashSet<Integer>();
        PDFBookmark cur = getFirstKid();
        int i = 0;
        while (cur != null) {
            markVisited(visited, cur);
            ++i;
            cur = cur.getNext();
        }
        return i;
    }

    /**
     * Records the bookmark's object number and throws when that number was already recorded during
     * the same walk. Object number 0 is never recorded, so such entries can never trigger the
     * error.
     */
    private static void markVisited(final Set<Integer> visited, final PDFBookmark bookmark)
           throws PDFInvalidDocumentException {

        final Integer objNum = bookmark.getCosObject().getObjNum();
        if (objNum.intValue() != 0 && !visited.add(objNum)) {
            throw new PDFInvalidDocumentException("Cycle has been detected in Bookmark tree");
        }
    }

    /**
     * Installs first as the head of the kid chain, follows its Next links to set every member's
     * parent to this node, and stores the final member as Last, so a chain built elsewhere can be
     * attached in one call. First is written before the walk, so if the walk throws on a cycle,
     * First has already changed while Last has not.
     */
    public void setKids(final PDFBookmark first) throws PDFInvalidDocumentException,
                                                        PDFIOException,
                                                        PDFSecurityException {

        PDFBookmark last = null;
        final Set<Integer> visited = new HashSet<Integer>();

        setFirst(first);
        PDFBookmark cur = first;
        while (cur != null) {
            markVisited(visited, cur);
            cur.setParent(this);
            last = cur;
            cur = cur.getNext();
        }
        setLast(last);
    }

    public abstract PDFBookmark findDepthFirst(final String title) throws PDFInvalidDocumentException,
                                                                          PDFIOException,
                                                                          PDFSecurityException;

    /**
     * Returns null rather than passing on any of the three checked PDF exceptions thrown while
     * building the Iterator, so callers must check for null.
     */
    public Iterator iterator() {

        try {
            return new Iterator();
        }
        catch (final PDFInvalidDocumentException pdfide) {
            return null;
        }
        catch (final PDFIOException pdfioe) {
            return null;
        }
        catch (final PDFSecurityException pdfse) {
            return null;
        }
    }

    public class Iterator {

        /**
         * Holds one slot per depth that is currently open, and the last slot is the deepest.
         * Replacing a slot moves to a sibling; removing it climbs back to the parent level.
         */
        private final ArrayList<PDFBookmark> ancestorStack = new ArrayList<PDFBookmark>();
        /**
         * Candidate that the next call to next will return; null once the walk is over.
         */
        private PDFBookmark currentBookmark;
        /**
         * Compared with currentBookmark in hasNext to tell whether the candidate has been handed
         * out and the walk must advance.
         */
        private PDFBookmark lastReturned;
        /**
         * Set only when the walk starts at a node that is not a bookmark and has no kids; it stops
         * hasNext from advancing.
         */
        private boolean exhausted;
        /**
         * Object numbers already returned by next; hasNext throws if the new candidate is among
         * them.
         */
        private Set<Integer> visitedObjNums = new HashSet<Integer>();

        protected Iterator() throws PDFInvalidDocumentException,
                                    PDFIOException,
                                    PDFSecurityException {

            // A walk started on a bookmark returns that bookmark first. Top-level moves use
            // getNext, so the bookmark's following siblings and their subtrees are visited as
            // well.
            if (PDFBookmarkNode.this instanceof PDFBookmark) {
                currentBookmark = (PDFBookmark) PDFBookmarkNode.this;
            }
            else {
                // A walk started on a node that is not a bookmark begins with its first kid, so
                // the node itself is never returned.
                currentBookmark = getFirstKid();
                if (currentBookmark == null) {
                    exhausted = true;
                }
            }
            if (currentBookmark != null) {
                ancestorStack.add(currentBookmark);
            }

        }

        public boolean hasNext() throws PDFInvalidDocumentException,
                                        PDFIOException,
                                        PDFSecurityException {

            // Advance depth-first once the current bookmark has been returned

            if (!exhausted && PDFCosObject.sameCosObject(lastReturned, currentBookmark)) {
                // Example with kids A (which has kid A1) and B. After A is returned, the stack [A]
                // becomes [A, A1]. After A1 is returned it has no kids and no Next, so A1 is
                // popped and A's Next, B, replaces the top, giving [B]. After B is returned, the
                // loop stops at size 1 with a null candidate and hasNext returns false.
                final PDFBookmark firstKid = lastReturned.getFirstKid();
                if (firstKid != null) {
                    currentBookmark = firstKid;
                    ancestorStack.add(currentBookmark);
                }
                else {
                    currentBookmark = lastReturned.getNext();
                    if (currentBookmark != null) {
                        ancestorStack.set(ancestorStack.size() - 1, currentBookmark);
                    }
                    else {
                        // Climbs one level at a time and puts the parent's Next into the parent's
                        // slot. The bottom slot is never removed, so the walk ends when the
                        // top-level chain runs out.
                        while (currentBookmark == null && ancestorStack.size() > 1) {
                            ancestorStack.remove(ancestorStack.size() - 1);
                            currentBookmark = ancestorStack.get(ancestorStack.size() - 1).getNext();
                            if (currentBookmark != null) {
                                ancestorStack.set(ancestorStack.size() - 1, currentBookmark);
                            }
                        }
                    }
                }
            }
            if (currentBookmark != null) {
                if (!visitedObjNums.contains(currentBookmark.getCosObject().getObjNum())) {
                    return true;
                }
                else {
                    // A bookmark already visited means the outline objects form a cycle.
                    throw new RuntimeException("Cycle has been detected in Bookmark tree");
                }
            }
            return false;
        }

        /**
         * Does not advance the walk; it only records the candidate. Two calls with no hasNext
         * between them return the same bookmark, and at the end it returns null.
         */
        public PDFBookmark next() {

            lastReturned = currentBookmark;
            if (currentBookmark != null) {
                final Integer objNum = currentBookmark.getCosObject().getObjNum();
                // Object number 0 is not recorded, so bookmarks with it never trigger the repeat
                // check in hasNext.
                if (objNum.intValue() != 0) {
                    visitedObjNums.add(objNum);
                }

            }

            return currentBookmark;
        }

    }

}
