package com.adobe.pdfjt.pdf.interactive.navigation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interchange.structure.PDFStructureElement;
import com.adobe.pdfjt.pdf.page.PDFPageMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * PDFBookmark wraps the "Bookmark" object type in a PDF file.
 * 
 */
public class PDFBookmark extends PDFBookmarkNode
{
    private PDFBookmark(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * getInstance is a static factory method to acquire a PDFBookmark from a
     * CosObject.
     * 
     * @return the PDFBookmark wrapper for the CosObject
     */
    public static PDFBookmark getInstance(CosObject cosObj)
            throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }

        PDFBookmark wrapper = PDFCosObject.getCachedInstance(
                cosObj, PDFBookmark.class);
        if (wrapper == null) {
            wrapper = new PDFBookmark(cosObj);
        }
        return wrapper;
    }

    /**
     * newSkeletonInstance is a static factory method to acquire a PDFBookmark
     * from a newly allocated CosObject without setting any values.
     * 
     */
    public static PDFBookmark newSkeletonInstance(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // No Title, links or Count are written. Callers must add whatever the outline needs.
        return new PDFBookmark(PDFCosObject.newCosDictionary(doc));
    }

    /**
     * newInstance is a static factory method to acquire a PDFBookmark from a
     * create CosObject with the title entry set to the supplied title string.
     * 
     * @param title
     *            The Title that will be set in the new Bookmark.
     */
    public static PDFBookmark newInstance(PDFDocument doc, String title)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFBookmark bookmark = newSkeletonInstance(doc);
        bookmark.setTitle(title);
        return bookmark;
    }

    /**
     * Checks to see if the title is present.
     * 
     * @return true if the Title entry is present.
     */
    public boolean hasTitle() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Title);
    }

    /**
     * Set the title property on the bookmark.
     * 
     */
    public void setTitle(String title) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryStringValue(ASName.k_Title, title);
    }

    /**
     * getTitle returns the Title entry in the PDF file for this bookmarks
     * title.
     * 
     * @return a String based on the "Title" key's value
     */
    public String getTitle() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return getDictionaryTextStringValue(ASName.k_Title);
    }

    /**
     * Sets the Destination property.
     */
    public void setDestination(PDFDestination dest)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryValue(ASName.k_Dest, dest);
    }

    /**
     * Sets the action property. Will not allow one to set an action if a
     * destination is already set.
     * 
     * @param anAction
     *            the action to be set in the bookmark
     */
    public void setAction(PDFAction anAction)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // When Dest is already present, the action is dropped without any exception.
        // setDestination does not clear A, so setting Dest after an action leaves both entries.
        if (!dictionaryContains(ASName.k_Dest)) {
            setDictionaryValue(ASName.k_A, anAction);
        }
    }

    /**
     * Determines if color property has been set.
     * 
     */
    public boolean hasColor() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_C);
    }

    /**
     * getColor returns an array of RGB values that will specify the color of
     * the bookmark
     * 
     * @return the color, or null if not set.
     */
    public double[] getColor() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // A missing C gives null rather than a default color.
        if (!dictionaryContains(ASName.k_C)) {
            return null;
        }

        return getDictionaryArrayValue(ASName.k_C).getArrayDouble();
    }

    /**
     * setColor will set the "C" array, to the given RGB values.
     * 
     * @param _red
     *            0.0 - 1.0
     * @param _green
     *            0.0 - 1.0
     * @param _blue
     *            0.0 - 1.0
     */
    public void setColor(float _red, float _green, float _blue)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Widening float to double is exact, so both overloads store the same values.
        setColor((double) _red, (double) _green, (double) _blue);
    }

    /**
     * setColor will set the "C" array, to the given RGB values.
     * 
     * @param _red
     *            0.0 - 1.0
     * @param _green
     *            0.0 - 1.0
     * @param _blue
     *            0.0 - 1.0
     */
    public void setColor(double _red, double _green, double _blue)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Clamp the values to the range 0.0 - 1.0
        double r = Math.max(0.0d, Math.min(1.0d, _red));
        double g = Math.max(0.0d, Math.min(1.0d, _green));
        double b = Math.max(0.0d, Math.min(1.0d, _blue));

        // Out-of-range components are clamped, not rejected. For example, setColor(1.5, -0.2, 0.4)
        // stores 1.0, 0.0, 0.4.
        setDictionaryArrayValue(ASName.k_C, PDFCosObject.makeCosArray(
                getPDFDocument(), 0, new double[]
                { r, g, b }, 0, 2));
    }

    /**
     * Determines if the "F" property has been entered in this bookmark.
     * 
     */
    public boolean hasStyles() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_F);
    }

    /**
     * Returns the Style property for this bookmark.
     * 
     * @return an integer that represents the styles entered for this bookmark
     */
    public int getStyles() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The value is unboxed on return, so a missing F ends in a NullPointerException. Check
        // hasStyles first.
        return getDictionaryIntValue(ASName.k_F);
    }

    /**
     * Sets the style property on this bookmark as an integer
     * 
     * @param aLong
     *            is an integer that represents the style of this bookmark
     */
    public void setStyles(int aLong) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryIntValue(ASName.k_F, aLong);
    }

    /**
     * Sets the parent.
     * 
     */
    public void setParent(PDFBookmarkNode parent)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // This and the two setters below write a single entry. The neighbour's matching Prev/Next
        // and the parent's First, Last and Count are not updated; callers keep them consistent.
        setDictionaryValue(ASName.k_Parent, parent);
    }

    /**
     * setPrevious property
     * 
     */
    public void setPrevious(PDFBookmark previous)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryValue(ASName.k_Prev, previous);
    }

    /**
     * setNext property
     * 
     */
    public void setNext(PDFBookmark next) throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_Next, next);
    }

    /**
     * getPrevious returns a bookmark that appears just above this bookmark in
     * the Acrobat bookmark tree collapsed.
     * 
     * @return PDFBookmark
     */
    public PDFBookmark getPrevious() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Null when Prev is absent, meaning this bookmark is first among its siblings.
        CosObject o = getDictionaryCosObjectValue(ASName.k_Prev);
        return (PDFBookmark.getInstance(o));
    }

    /**
     * getNext returns the bookmark that appears just beneath this bookmark in
     * the Acrobat bookmark tree when collapsed.
     * 
     * @return PDFBookmark
     */
    public PDFBookmark getNext() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        CosObject o = getDictionaryCosObjectValue(ASName.k_Next);
        return (PDFBookmark.getInstance(o));
    }

    /**
     * getChildren collects and returns all of the children of this bookmark
     * 
     * @return an ArrayList of the children beneath this bookmark
     */
    @SuppressWarnings("rawtypes")
    public ArrayList getChildren() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // The children are First followed by its Next chain.
        ArrayList children = new ArrayList();

        PDFBookmark firstKid = getFirstKid();
        if (firstKid != null) {
            children.add(firstKid);
            children = collectSiblings(firstKid, children);
        }
        return children;
    }

    @SuppressWarnings("rawtypes")
    private ArrayList collectSiblings(PDFBookmark child, ArrayList children)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // The starting bookmark counts as visited, so a Next chain that leads back to it ends the
        // walk instead of looping.
        Set<CosObject> visited = newVisitedSet();
        visited.add(child.getCosObject());
        // visited.add returns false for an object seen before, which stops the loop at the first
        // repeat in the chain.
        for (PDFBookmark next = child.getNext(); next != null
                && visited.add(next.getCosObject()); next = next.getNext()) {
            children.add(next);
        }
        return children;
    }

    private static Set<CosObject> newVisitedSet()
    {
        // Keys compare by reference. A bookmark counts as seen only when the same CosObject
        // instance comes back, not one with equal contents.
        return Collections.newSetFromMap(new IdentityHashMap<CosObject, Boolean>());
    }

    /**
     * getParent returns the parent bookmark of this PDFBookmark.
     * 
     * @return PDFBookmarkNode
     */
    public PDFBookmarkNode getParent() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Needs a bookmark root in the catalog, because its object is used unconditionally. Only a
        // parent that is that exact object is wrapped as PDFBookmarkRoot; any other parent is
        // wrapped as PDFBookmark.
        PDFBookmarkRoot root = getPDFDocument().requireCatalog()
                .getBookmarkRoot();
        CosObject parent = getDictionaryCosObjectValue(ASName.k_Parent);
        if (parent == root.getCosObject()) {
            return (PDFBookmarkRoot.getInstance(parent));
        }
        else {
            return (PDFBookmark.getInstance(parent));
        }
    }

    /**
     * newLastKid creates a new Bookmark with a Title property and adds it to
     * the list of Kids to this Bookmark
     * 
     * @param title
     *            is the String that will be set as this Bookmark's Title
     * @return PDFBookmark
     */
    public PDFBookmark newLastKid(String title)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        PDFBookmark entry = PDFBookmark.newInstance(getPDFDocument(), title);
        PDFBookmarkUtils.appendLastKid(entry, this);
        return entry;
    }

    /**
     * Gets the destination.
     */
    public PDFDestination getDestination() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFDestination.getInstance(getDictionaryCosObjectValue(ASName.k_Dest));
    }

    /**
     * getAction returns a PDFAction wrapper if the entry exists in the PDF
     * file.
     * 
     * @return the PDFAction wrapper or null if the entry doesn't exist
     */
    public PDFAction getAction() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(ASName.k_A));
    }

    /**
     * delete deletes this bookmark node from the bookmark hierarchy
     * 
     * @return PDFBookmarkNode
     */
    public PDFBookmarkNode delete() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Both neighbours and the parent are read before any link changes, because the updates
        // below overwrite Prev, Next, First and Last.
        PDFBookmark prev = getPrevious();
        PDFBookmark next = getNext();
        PDFBookmarkNode parent = getParent();

        if (prev == null) // we're first in our group of siblings
        {
            if (next == null) // we're also last in our group of siblings
            {
                // Here this bookmark is the only one under the outline root. The whole Outlines
                // entry is dropped, and a page mode that shows bookmarks falls back to pages only,
                // leaving no node to return.
                if (parent instanceof PDFBookmarkRoot) // the parent is the
                                                       // outline root
                {
                    PDFCatalog catalog = parent.getPDFDocument().requireCatalog();
                    catalog.removeValue(ASName.k_Outlines);
                    if (catalog.getPageMode() == PDFPageMode.WithBookmarks) {
                        catalog.setPageMode(PDFPageMode.PagesOnly);
                    }
                    return null;
                }
                else {
                    // remove the "First" and "Last" since we're the only child
                    parent.removeValue(ASName.k_First);
                    parent.removeValue(ASName.k_Last);
                    // The parent is returned as the nearest node that is still in the tree.
                    return parent;
                }
            }
            // we are not last in our group, so set to first another element in
            // our group
            parent.setFirst(next);
        }
        else
        // we're not first in our group
        {
            // next may be null here, in which case this prev becomes last among its siblings.
            prev.setNext(next);
        }

        if (next == null) // and we're last
        {
            if (prev != null) {
                // A last bookmark with a previous sibling hands Last to it. The case with neither
                // sibling has already returned above.
                parent.setLast(prev);
            }
        }
        else // we're not last in our group, so update the next guy
        {
            // next takes over this bookmark's Prev, which is null when this one was first.
            next.setPrevious(prev);
        }

        // The surviving neighbour is returned, previous preferred. This bookmark's own Prev, Next
        // and Parent entries and any Count values are left unchanged.
        return ((prev == null) ? next : prev);
    }

    /**
     * getStructureElement returns the structure element wrapper if the entry
     * exists in the PDF file.
     * 
     * @return the structure element wrapper or null if the entry doesn't exist
     */
    public PDFStructureElement getStructureElement()
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        return PDFStructureElement.getInstance(getDictionaryCosObjectValue(ASName.k_SE));
    }

    /**
     * setStructureElement sets the structure element for the PDF file.
     */
    public void setStructureElement(PDFStructureElement ise)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        setDictionaryValue(ASName.k_SE, ise);
    }

    /**
     * getCount returns the "Count" value from the PDF file. "Count" is not
     * required within a Bookmark and therefore may not exist.
     * 
     * @return 0 if there is no "Count" nor any children, else Count value
     * @throws PDFInvalidDocumentException
     *             if "Count" is not present and there exists children
     */
    @Override
    public int getCount() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // A present Count is returned with its sign kept; in PDF a negative Count marks an item
        // shown closed.
        if (getDictionaryIntValue(ASName.k_Count) != null) {
            return getDictionaryIntValue(ASName.k_Count).intValue();
        }
        // Without Count, a bookmark that has kids is treated as malformed. A bookmark with no kids
        // gives 0.
        PDFBookmark firstKid = getFirstKid();
        if (firstKid != null) {
            throw new PDFInvalidDocumentException("Count Entry is missing at "
                    + "this node where it's required");
        }
        return 0;
    }

    /**
     * hasAction determine if action is present.
     * 
     */
    public boolean hasAction() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        // Presence here means the entry wraps to a non-null action. hasCount and hasTitle test
        // only for the key.
        return getAction() != null;
    }

    /**
     * hasDestination determines if destination is present.
     * 
     */
    public boolean hasDestination() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return getDestination() != null;
    }

    /**
     * hasCount determines if count is present.
     * 
     */
    @Override
    public boolean hasCount() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_Count);
    }

    /**
     * hasStructureElement determines if structure element is present.
     * 
     */
    public boolean hasStructureElement() throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        return getStructureElement() != null;
    }

    /**
     * findDepthFirst returns the first bookmark, depth first, with the given
     * title.
     * 
     * @param title
     *            String
     * @return PDFBookmark
     */
    @Override
    public PDFBookmark findDepthFirst(String title)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // Each public call starts with an empty visited set, so loops in First/Next links end the
        // search instead of recursing forever.
        return findDepthFirst(title, newVisitedSet());
    }

    private PDFBookmark findDepthFirst(String title, Set<CosObject> visited)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        // An object already visited ends this branch with null, which is what breaks cycles.
        if (!visited.add(getCosObject())) {
            return null;
        }
        // title must not be null, since equals is called on it. A bookmark without a Title never
        // matches.
        if (title.equals(getTitle())) {
            return this;
        }
        PDFBookmark current = getFirstKid();
        for (; current != null; current = current.getNext()) {
            // A kid seen before means the sibling chain loops back, so the remaining kids are
            // skipped.
            if (visited.contains(current.getCosObject())) {
                break;
            }
            PDFBookmark bookmark = current.findDepthFirst(title, visited);
            if (bookmark != null) {
                return bookmark;
            }
        }

        // After its own subtree, the search goes on to the following siblings. A search started at
        // any bookmark therefore also covers its later siblings, and recursion depth grows with
        // their number.
        current = getNext();
        if (current != null) {
            return current.findDepthFirst(title, visited);
        }
        return null;
    }
}
