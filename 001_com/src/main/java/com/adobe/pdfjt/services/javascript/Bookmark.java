package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkNode;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkUtils;
import com.adobe.pdfjt.services.javascript.model.ESObject;
import com.adobe.pdfjt.services.javascript.model.Function;
import com.adobe.pdfjt.services.javascript.model.Param;
import com.adobe.pdfjt.services.javascript.model.Property;
import com.adobe.pdfjt.services.javascript.model.ScriptTable;
import com.adobe.pdfjt.services.javascript.params.BookmarkParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Scriptable;

/**
 * Script wrapper around one node of the bookmark tree. bRoot may be a PDFBookmark or the outline
 * root (PDFBookmarkRoot). Several members act only when it is a PDFBookmark and do nothing, or
 * return null or 0, otherwise.
 */
public class Bookmark extends ESObject {

    private static final long serialVersionUID = -1483789133307037224L;
    /**
     * This field stays null until the constructor or setBRoot assigns it. Most methods dereference
     * it without a check.
     */
    PDFBookmarkNode bRoot;
    /**
     * The <code>ScriptTable</code> for this class, which contains path references to all of the
     * methods and properties that are a part of this JavaScript class.
     */
    protected static final ScriptTable scriptTable =
    new ScriptTable("Bookmark.class",
    /* Functions */
    new HashMap<String, Function>(7) {

		private static final long serialVersionUID = 1L;

		{
            put("createChild", new Function(Bookmark.class, "createChild", Param.Type.Object,
                BookmarkParams.createChild, 3, false, false));
            put("execute", new Function(Bookmark.class, "execute", Param.Type.Object, BookmarkParams.execute, 1,
                        true, false));
            put("insertChild", new Function(Bookmark.class, "insertChild", Param.Type.Object,
                BookmarkParams.insertChild, 2, false, false));
            put("remove", new Function(Bookmark.class, "remove", Param.Type.Object, BookmarkParams.remove, 0,
                false, false));
            put("setAction", new Function(Bookmark.class, "setAction", Param.Type.Object, BookmarkParams.setAction, 1,
                        false, false));
            put("toString", new Function(Bookmark.class, "toString", Param.Type.Object, BookmarkParams.toString, 0,
                        true, false));
            put("valueOf", new Function(Bookmark.class, "valueOf", Param.Type.Object, BookmarkParams.valueOf, 0, true,
                        false));
        }
    },
    /* Properties */
    new HashMap<String, Property>(7) {
		private static final long serialVersionUID = 1L;

		{
            put("name", new Property(Bookmark.class, "name", "getName", "setName", BookmarkParams.name, false, false));
            put("parent", new Property(Bookmark.class, "parent", "getParent", null, null, false, false));
            put("style", new Property(Bookmark.class, "style", "getStyle", "setStyle", BookmarkParams.style, false,
                false));
            put("children", new Property(Bookmark.class, "children", "getChildren", null, null, false, false));
            put("open", new Property(Bookmark.class, "open", "getOpen", "setOpen", BookmarkParams.open, true, true));
            put("doc", new Property(Bookmark.class, "doc", "getDoc", null, null, false, false));
            put("color", new Property(Bookmark.class, "color", "getColor", "setColor", BookmarkParams.color, false,
                true));
        }
    });

    @Override
    public Object get(String name, Scriptable start) {
        return super.get(name, start);
    }

    @Override
    protected ScriptTable getScriptTable() {
        return scriptTable;
    }

    public Bookmark() {
        super();
    }

    public Bookmark(Object bRoot) {
        super();
        // Only a PDFBookmark is stored here. A PDFBookmarkRoot or any other argument leaves bRoot
        // null, so a root has to be attached through setBRoot.
        if (bRoot instanceof PDFBookmark)
        {

            this.bRoot = (PDFBookmarkNode) bRoot;

        }
    }

    @Override
    public String getClassName() {
        return "Bookmark";
    }

    /**
     * Indicates the children of this bookmark as an array of
     * <code>Bookmark</code> objects; the array is empty if there are no children.
     */

    public Object getChildren() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,  JavaScriptException {
            // The first pass counts the siblings. The second pass then advances exactly count - 1
            // times, so getNext is never called past the last child.
            int fkcount = 0;
            PDFBookmark fkPdfBookmark = bRoot.getFirstKid();
            while (fkPdfBookmark != null) {
                fkcount++;
                fkPdfBookmark = fkPdfBookmark.getNext();
            }
            Bookmark children[] = null;
            List<Bookmark> childList = new ArrayList<Bookmark>();
            for (int i = 0; i < fkcount; i++) {
                if (i == 0) {
                    fkPdfBookmark = bRoot.getFirstKid();
                } else {
                    fkPdfBookmark = fkPdfBookmark.getNext();
                }
                // Each child gets a new Bookmark in this object's parent scope, and a new one is
                // made on every call. Repeated reads therefore return different wrapper objects
                // for the same node.
                final Bookmark bookmark = (Bookmark) ESObject.create(getParentScope(), true, "Bookmark", false, null);
                bookmark.setBRoot(fkPdfBookmark);
                childList.add(bookmark);
            }

            // The result is a typed Bookmark[] because createChild casts it to that type. With no
            // children the array is empty, not null.
            children = new Bookmark[childList.size()];
            for (int i = 0; i < childList.size(); i++) {
                    children[i] = childList.get(i);
            }
            return children;
    }

    /**
     * Sets or returns the color used to display the text of this bookmark.
     * The color value is specified as an array of three numbers between
     * <code>[0, 0, 0]</code> and <code>[1, 1, 1]</code> in the DeviceRGB color space. The value
     * <code>null</code> may be used to return or to specify the default color.
     *
     * @returns The color of this <code>Bookmark</code> object.
     */
    public double[] getColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException  {
        // A root or an unset node reports null, which scripts treat as the default color.
        if(bRoot instanceof PDFBookmark)
            return ((PDFBookmark) bRoot).getColor();
        else
            return null;
    }

    public void setColor(Object color) {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    /**
     * Returns the <code>Doc</code> object that contains this bookmark.
     *
     * @return <code>doc</code> of this <code>Bookmark</code> object.
     */
    public Doc getDoc() throws JavaScriptException  {

        // The Doc comes from the JavaScriptHandler registered for this bookmark's document. A
        // handler has to be registered for that document.
        return com.adobe.pdfjt.services.javascript.JavaScriptHandler.getRegisteredInstance(bRoot.getPDFDocument())
            .getDocLevelScope();

    }

    /**
     * Gets or sets the label associated with this bookmark.
     *
     */
    public Object getName() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (bRoot instanceof PDFBookmark)
            return ((PDFBookmark) bRoot).getTitle();
        else if (bRoot instanceof PDFBookmarkRoot)
        {

            // For the outline root, the name reported is the title of its first top-level
            // bookmark.
            return bRoot.getFirstKid().getTitle();
        }
        else
            return null;
    }

    public void setName(String name) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // On the outline root a new name is ignored and nothing is changed.
        if (bRoot instanceof PDFBookmark)
            ((PDFBookmark) bRoot).setTitle(name);
    }

    /**
     * Gets or sets whether the node is expanded.
     *
     */
    public Object getOpen() {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature # open");
    }

    public void setOpen(Object open) {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature # open");
    }

    /**
     * Indicates the parent node of this bookmark, or <code>null</code> if this
     * is not a <code>PDFBookmark</code>.
     */
    public Object getParent() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (bRoot instanceof PDFBookmark) {
            return ((PDFBookmark) bRoot).getParent();
        }
        // The outline root and unset nodes report a null parent.
        return null;
    }

    /**
     * Sets or returns a number representing the style characteristics bitfield applied to the bookmark's
     * label. The following values are defined:
     * <ul>
     * <li><code>0</code> No styling</li>
     * <li><code>1</code> Italic</li>
     * <li><code>2</code> Bold</li>
     * </ul>
     *
     * @throws PDFSecurityException
     * @throws PDFIOException
     * @throws PDFInvalidDocumentException
     */
    public int getStyle() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (bRoot instanceof PDFBookmark) {
            return ((PDFBookmark) bRoot).getStyles();
        }
        // Anything that is not a PDFBookmark reports 0, meaning no styling.
        return 0;
    }

    public void setStyle(Integer style) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException{
        // Only a PDFBookmark stores the style. On the root, a call does nothing.
        if (bRoot instanceof PDFBookmark) {
            ((PDFBookmark) bRoot).setStyles(style);
        }
    }

    /**
     * Creates a <code>Bookmark</code> object in the document.
     *
     * @param cName
     *            The name that will be used for the new bookmark.
     *
     * @param cExec
     *            The script that will be executed when the new bookmark is clicked
     *
     * @param nPos
     *            The (zero-based) child index where the new bookmark should be placed.
     */
    public void createChild(String cName, String cExec, Integer nPos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,  JavaScriptException {
            // The new bookmark is created in bRoot's document and is placed in the tree only by
            // the insertAfterKid call below.
            PDFBookmark c = PDFBookmark.newInstance(bRoot.getPDFDocument(), cName);
            // The child list is read before insertion, so nPos indexes the children as they were
            // before the new bookmark is added.
            Bookmark kidArray[] = (Bookmark[]) this.getChildren();
            // When nPos is 0 or there are no children, the new bookmark is inserted with a null
            // anchor.
            if (kidArray.length > 0 && nPos > 0) {
                // The anchor is the existing child at index nPos - 1, so nPos must not exceed the
                // number of children.
                PDFBookmark pos = (PDFBookmark) kidArray[nPos - 1].getBRoot();
                PDFBookmarkUtils.insertAfterKid(pos, c, bRoot);
                // The anchor belongs to the same document as bRoot, so the action is created in
                // that document.
                PDFActionJavaScript js = PDFActionJavaScript.newInstance(pos.getPDFDocument(), PDFText.newInstance(
                        pos.getPDFDocument(), cExec));
                c.setAction(js);
            } else {
                PDFBookmarkUtils.insertAfterKid(null, c, bRoot);
                PDFActionJavaScript js = PDFActionJavaScript.newInstance(bRoot.getPDFDocument(), PDFText.newInstance(
                        bRoot.getPDFDocument(), cExec));
                c.setAction(js);
            }

    }

    public Object execute(Object parenthesizedMouseEvent) {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    /**
     * Inserts a <code>Bookmark</code> object <em>oBookmark</em> at the location represented by
     * the this <code>Bookmark</code> object.
     *
     * @param oBookmark
     *            The <code>Bookmark</code> object to insert.
     *
     * @param nPos
     *            The (zero-based) child index where the new bookmark should be placed.
     */
    public void insertChild(Bookmark oBookmark, Integer nPos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Both bRoot and oBookmark's node must be PDFBookmark instances. A root fails the cast.
        // nPos ranges from 0 to the number of bRoot's current children.
        PDFBookmarkUtils.insertAfterKid(nPos > 0 ? ((PDFBookmark) (((PDFBookmark) bRoot).getChildren().get(nPos - 1))) : null, (PDFBookmark) (oBookmark
                .getBRoot()), bRoot);
    }

    /**
     * Removes this <code>Bookmark</code> object from its parent.
     */
    public void remove() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            ((PDFBookmark) bRoot).delete();
    }

    /**
     * Sets the Javascript action for the this <code>Bookmark</code> object.
     *
     * @param cAction
     *            The actual Javascript of the action.
     */
    public void setAction(String cAction) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
            // The node must be a PDFBookmark. On the outline root the cast throws
            // ClassCastException. The action replaces the bookmark's action with a JavaScript
            // action.
            PDFBookmark bm = (PDFBookmark) bRoot;
            PDFActionJavaScript js = PDFActionJavaScript.newInstance(bm.getPDFDocument(), PDFText.newInstance(bm
                    .getPDFDocument(), cAction));
            bm.setAction(js);
    }

    @Override
    public String toString() {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    public Object valueOf() {
        throw new UnsupportedJavaScriptFeatureException("Unimplemented JavaScript evaluation feature");
    }

    public PDFBookmarkNode getBRoot() {
        return bRoot;
    }

    /**
     * Any node is accepted here, including the outline root. getChildren relies on this to attach
     * each child node to its new wrapper.
     */
    public void setBRoot(PDFBookmarkNode root) {
        bRoot = root;
    }

}
