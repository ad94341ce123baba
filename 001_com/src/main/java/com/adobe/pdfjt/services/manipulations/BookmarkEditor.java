/*
 * Copies a source PDF's bookmark tree into the target document and deletes bookmarks from it,
 * using one depth-first walker, walkTree. The walker calls a visitor's visit on each node before
 * its kids, and for each kid calls include and then processKid once that kid's subtree is done.
 * BookmarkCopier clones bookmarks and relinks them through the clonedNodes map, which
 * insertBookmark and copyBookmarks set before walking; BookmarkPruner deletes matching leaf
 * bookmarks. matchesPages and PageFilter decide which bookmarks point at wanted pages, and
 * insertBookmark ends with splitRoot to reorder the top-level bookmarks.
 */
package com.adobe.pdfjt.services.manipulations;

import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.Utility;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmark;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkNode;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkRoot;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFBookmarkUtils;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestination;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.pdf.utils.PDFUtil;
import com.adobe.pdfjt.services.manipulations.impl.PDFPageWrapperSet;
import com.adobe.pdfjt.services.manipulations.impl.PMMNamedDestinations;
import com.adobe.pdfjt.services.manipulations.impl.PMMPages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*package*/final class BookmarkEditor
{
    /*package*/BookmarkEditor(PDFDocument document,
                              CosCloneMgr ccm,
                              PMMPages pages)
    {
        this.document = document;
        this.cloner = ccm;
        this.pages = pages;
    }

    /**
     * Callbacks for walkTree: visit runs on a node before its kids and returns the node handed
     * down to them as their parent; for each kid, include and then processKid run after that kid's
     * whole subtree has been walked, with kidCopy being what walkTree returned for the kid.
     */
    private interface BookmarkVisitor
    {
        public PDFBookmarkNode visit(PDFBookmarkNode parent,
                                     PDFBookmarkNode bookmark)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException;

        public PDFBookmarkNode processKid(PDFBookmarkNode parent,
                                          PDFBookmarkNode kid,
                                          PDFBookmarkNode kidCopy)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException;

        public boolean include(PDFBookmarkNode parent,
                               PDFBookmarkNode bookmark)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException;
    }

    /**
     * Builds a copy of the source tree in the target document. visit clones each bookmark that
     * passes the page filter, without its kids; processKid then links each cloned kid under its
     * cloned parent, looked up in clonedNodes, so the copy keeps the source's shape. root is the
     * node that receives the source's top-level bookmarks; when it starts null, a new
     * PDFBookmarkRoot is made on the first such kid.
     */
    private class BookmarkCopier implements BookmarkVisitor
    {
        BookmarkCopier(PDFBookmarkNode root,
                       Map<ASString, PDFDestinationNamed> destinationMap,
                       PMMNamedDestinations destinations,
                       boolean allPages,
                       Map<PDFPage, PDFPage> pageMap,
                       Map<PDFAction, PDFAction> actionMap)
        {
            this.destinationMap = destinationMap;
            this.destinations = destinations;
            this.actionMap = actionMap;
            this.pageMap = pageMap;
            // A null filter means every bookmark is cloned; otherwise only bookmarks whose target
            // page is a key of pageMap are cloned.
            this.pageFilter = allPages ? null : new PageFilter(this.pageMap);
            this.root = root;
        }

        public PDFBookmarkNode visit(PDFBookmarkNode parent,
                                     PDFBookmarkNode node)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            // A node that is not a PDFBookmark, or whose page is filtered out, is not cloned here,
            // and its kids are handed the same parent that this node got.
            if (node instanceof PDFBookmark)
            {
                if (matchesPages(node, pageFilter))
                {
                    // clone the bookmark excluding its kids.
                    PDFBookmarkNode clonedBookmark = cloneBookmark(
                            document,
                            (PDFBookmark) node,
                            destinations,
                            destinationMap,
                            pageMap);

                    // cloneBookmark may return a cached entry from clonedNodes, which can be a
                    // PDFBookmarkRoot; the first such one becomes root if none was given.
                    if (root == null && clonedBookmark instanceof PDFBookmarkRoot)
                    {
                        root = clonedBookmark;
                    }

                    return clonedBookmark;
                }
            }
            return parent;
        }

        public PDFBookmarkNode processKid(PDFBookmarkNode parent,
                                          PDFBookmarkNode node,
                                          PDFBookmarkNode kid)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            // Set when the kid was passed to PDFBookmarkRoot.newInstance, so that it is not
            // appended a second time below.
            boolean rootCreated = false;
            // update the kids of the cloned parent.
            PDFBookmarkNode clonedParent = clonedNodes.get(parent);
            PDFBookmark clonedKid = (PDFBookmark) clonedNodes.get(kid);

            // The kid failed the page filter in visit and was never cloned, so there is nothing to
            // link; walkTree ignores this return value.
            if (clonedKid == null)
                return null;

            // Because processKid runs after the kid's subtree, a parent filtered out in visit
            // still has no clone here. Example: source parent P points at a page not in pageMap
            // and its kid K at a kept page; K was cloned and P was not, so P is cloned now without
            // filtering and K is linked under it, and when P's own parent later processes P, it
            // finds P's clone and links it too.
            if (clonedParent == null)
            {
                // parent is not in the new tree: either it is the root node
                // or it has not been cloned yet.
                if (parent instanceof PDFBookmarkRoot)
                {
                    clonedParent = root;
                    if (clonedParent == null)
                    {
                        // we have discovered a new root node and
                        // it was not previously generated.
                        clonedParent = root = PDFBookmarkRoot.newInstance(
                                document, clonedKid);

                        // Registering the source root makes later top-level kids find this new
                        // root and take the append path.
                        clonedNodes.put(parent, root);

                        rootCreated = true;
                    }
                }
                else
                {
                    clonedParent = cloneBookmark(document,
                                                 (PDFBookmark) parent,
                                                 destinations,
                                                 destinationMap,
                                                 pageMap);
                    if (root == null && clonedParent instanceof PDFBookmarkRoot)
                    {
                        root = clonedParent;
                    }
                }
            }

            // appendLastKid adds each clone as the last kid, and walkTree processes siblings first
            // to last, so cloned siblings keep the source order.
            if (!rootCreated && clonedParent != null)
            {
                // link the child to the parent.
                PDFBookmarkUtils.appendLastKid(clonedKid, clonedParent);
            }
            return clonedKid;
        }

        /**
         * Every kid is passed on to processKid; filtering happens earlier, in visit.
         */
        public boolean include(PDFBookmarkNode parent,
                               PDFBookmarkNode bookmark)
        {
            return true;
        }

        public PDFBookmarkNode getRoot()
        {
            return root;
        }

        /**
         * Clones one bookmark's own dictionary into document with no tree links and caches the
         * result in clonedNodes, so repeated calls for the same source node, from visit or from
         * processKid, give the same clone.
         */
        private PDFBookmarkNode cloneBookmark(PDFDocument document,
                                              PDFBookmark bookmark,
                                              PMMNamedDestinations destinations,
                                              Map<ASString, PDFDestinationNamed> destinationMap,
                                              Map<PDFPage, PDFPage> pageMap)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            PDFBookmark cloned;

            if (clonedNodes.containsKey(bookmark))
                return clonedNodes.get(bookmark);

            cloned = PDFBookmark.newInstance(document, bookmark.getTitle());

            CosDictionary tmp = cloned.getCosDictionary();

            // Keys other than the link keys are deep-copied by the CosCloneMgr; Parent, Prev,
            // Next, First, Last and SE are dropped, and Dest and A are rebuilt through the page,
            // destination and action maps so that they refer to the target.
            for (Iterator it = bookmark.getCosDictionary().keyIterator(); it.hasNext();)
            {
                ASName key = (ASName) it.next();

                if (!Utility.nameInArray(key, bookmarkLinkKeys))
                {
                    // Copy over the other keys by clone of whatever object is pointed to.
                    tmp.put(key, cloner.clone(bookmark.getDictionaryCosObjectValue(key)));
                }
                else
                {
                    if (key.equals(ASName.k_Dest))
                    {
                        // clone the destination.
                        PDFDestination dest = PMMNamedDestinations.cloneDestination(
                                bookmark.getDestination(),
                                destinations,
                                destinationMap, pageMap);
                        if (dest != null)
                            tmp.put(key, dest.getCosObject());

                    }
                    if (key.equals(ASName.k_A))
                    {
                        PDFAction action = pages.cloneAction(actionMap,
                                                             bookmark.getAction(),
                                                             destinations,
                                                             destinationMap,
                                                             pageMap);
                        if (action != null)
                            tmp.put(key, action.getCosObject());
                    }
                }
            }
            cloned = PDFBookmark.getInstance(tmp);
            clonedNodes.put(bookmark, cloned);

            return cloned;
        }

        /**
         * Source-to-target maps handed in by the caller and passed on to the destination and
         * action cloners.
         */
        private Map<PDFAction, PDFAction> actionMap;
        private Map<ASString, PDFDestinationNamed> destinationMap;
        private Map<PDFPage, PDFPage> pageMap;
        private PageFilter pageFilter;
        /**
         * Target node that receives the source's top-level bookmarks; it is set on first need when
         * it starts null.
         */
        private PDFBookmarkNode root;
        private PMMNamedDestinations destinations;
    }

    /**
     * Deletes target bookmarks that point at any of the given pages and have no kids. Since
     * processKid runs after a kid's own kids were handled, the deepest bookmarks are checked
     * before their parents.
     */
    private class BookmarkPruner implements BookmarkVisitor
    {
        BookmarkPruner(List<PDFPage> pages)
        {
            pageFilter = new PageFilter(pages);
        }

        public boolean include(PDFBookmarkNode parent,
                               PDFBookmarkNode bookmark)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            return matchesPages(bookmark, pageFilter);
        }

        public PDFBookmarkNode visit(PDFBookmarkNode parent,
                                     PDFBookmarkNode bookmark)
        {
            // Returning the node itself makes each bookmark the parent passed to its kids; the
            // pruner never reads it.
            return bookmark;
        }

        public PDFBookmarkNode processKid(PDFBookmarkNode parent,
                                          PDFBookmarkNode node,
                                          PDFBookmarkNode kid)
                throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException
        {
            PDFBookmarkNode tmp = null;
            // Only leaf bookmarks are deleted, so a matching bookmark that still has kids stays,
            // together with them.
            if (node.getFirstKid() == null)
            {
                PDFBookmark bookmark = (PDFBookmark) node;
                tmp = (PDFBookmark) bookmark.delete();
            }
            return tmp;
        }

        private PageFilter pageFilter;
    }

    /**
     * Returns node unchanged, or null for a null node; the copier's results live in clonedNodes
     * and its root, not in this return value.
     */
    private PDFBookmarkNode walkTree(PDFBookmarkNode parent,
                                     PDFBookmarkNode node,
                                     BookmarkVisitor visitor)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        if (node == null)
            return null;

        // visit the current node.
        PDFBookmarkNode tmpParent = visitor.visit(parent, node);
        PDFBookmarkNode ret = node;

        // if the current node has kids this method
        // is invoked recursively on each kid.

        final PDFBookmark firstKid = node.getFirstKid();
        final PDFBookmark lastKid = node.getLastKid();

        // Kids are followed through Next starting from First; the loop stops once the kid equal to
        // the recorded Last entry is handled, so a Next chain that runs past Last is not followed.
        for (PDFBookmark kid = firstKid; kid != null; kid = kid.getNext())
        {
            // reads the title of each kid; the result is not used
            final String s = kid.getTitle();
            if (s.equals(s))
            {
                // do nothing
            }

            // The kid's whole subtree is finished before include and processKid see the kid, which
            // gives post-order handling of the links.
            final PDFBookmarkNode kidCopy = walkTree(tmpParent, kid, visitor);

            if (visitor.include(node, kid))
                visitor.processKid(node, kid, kidCopy);

            if (PDFUtil.isPDFCosObjectRefEqual(kid, lastKid))
                break;
        }
        return ret;
    }

    /**
     * Finds the target page through the bookmark's Dest or, when there is none, through the
     * destination of a GoTo action; a bookmark with neither, or with another action type, fails
     * any non-null filter. Example: a bookmark whose only action is a GoTo to page 3 passes a
     * filter whose pages include page 3.
     */
    private boolean matchesPages(PDFBookmarkNode bookmark,
                                 PageFilter pageFilter)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        if (pageFilter == null)
            return true;

        // fetch the destination.
        PDFDestination dest = ((PDFBookmark) bookmark).getDestination();

        // check if the destination is defined by a GoTo action?
        if (dest == null)
        {
            PDFAction action = ((PDFBookmark) bookmark).getAction();
            if (action != null && action instanceof PDFActionGoTo)
            {
                PDFActionGoTo actionGoTo = (PDFActionGoTo) action;
                dest = actionGoTo.getDestination();
            }
        }

        if (dest != null)
        {
            // determine if the destination's page is contained within the filter
            return pageFilter.contains(dest.getPage());
        }
        return false;
    }

    /**
     * Membership test over pages, backed by PDFPageWrapperSet; it is built from pageMap's keys
     * when copying and from a page list when pruning.
     */
    private static class PageFilter
    {
        private PDFPageWrapperSet pageSet;

        public PageFilter(Map<PDFPage, PDFPage> pageMap)
        {
            pageSet = new PDFPageWrapperSet(pageMap.keySet());
        }

        public PageFilter(List<PDFPage> pages)
        {
            pageSet = new PDFPageWrapperSet(pages);
        }

        public boolean contains(PDFPage page)
        {
            return pageSet.contains(page);
        }
    }

    /**
     * Reorders root's top-level kids so that those after lastPoint come first, followed by the run
     * from splitPoint through lastPoint, and installs the result as the document's outline root.
     * Any null argument, or no bookmark after lastPoint, returns root unchanged. Example: with
     * original kids A and B and copied kids C and D appended behind them, lastValidBookmark is B
     * and firstValidBookmark is C, so the new root starts at C.
     */
    private PDFBookmarkRoot splitRoot(PDFBookmarkRoot root,
                                      PDFBookmark splitPoint,
                                      PDFBookmark lastPoint)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // The do-while(false) lets each break fall through to returning root unchanged.
        do
        {
            if (root == null || splitPoint == null || lastPoint == null)
                break;

            PDFBookmark lastValidBookmark;
            PDFBookmark firstValidBookmark;

            PDFBookmark tmp = splitPoint;
            // Advances along Next from splitPoint until the object equal to lastPoint is reached.
            while (!PDFUtil.isPDFCosObjectRefEqual(tmp, lastPoint))
            {
                tmp = tmp.getNext();
            }

            if (tmp == null)
                break;

            lastValidBookmark = tmp;
            firstValidBookmark = lastValidBookmark.getNext();

            if (firstValidBookmark == null)
                break;

            // start a new root with the bookmarks that follow lastPoint:
            PDFBookmarkRoot newRoot = PDFBookmarkRoot.newInstance(root.getPDFDocument(), firstValidBookmark);
            PDFBookmark node = firstValidBookmark.getNext();
            while (node != null)
            {
                PDFBookmarkUtils.appendLastKid(node, newRoot);
                node = node.getNext();
            }

            // move the bookmarks from splitPoint through lastPoint behind them:
            node = splitPoint;
            while (node != null)
            {
                PDFBookmarkUtils.appendLastKid(node, newRoot);
                if (PDFUtil.isPDFCosObjectRefEqual(node, lastValidBookmark))
                {
                    // Clearing Next on the last moved bookmark leaves it with no following sibling
                    // and ends the loop.
                    node.setNext(null);
                    break;
                }
                node = node.getNext();
            }

            // reset the root
            root.getPDFDocument().requireCatalog().setBookmarkRoot(newRoot);

            return newRoot;
        }
        while (false);

        return root;
    }

    /**
     * Walks the target's outline with a BookmarkPruner built from pages; a document without an
     * outline root is left as it is.
     */
    void pruneBookmarks(List<PDFPage> pages)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        BookmarkPruner bp = new BookmarkPruner(pages);

        PDFBookmarkRoot root = document.requireCatalog().getBookmarkRoot();
        if (root != null)
        {
            walkTree(root, root, bp);
        }
    }

    /*package*/PDFBookmarkNode insertBookmark(PDFDocument srcDoc,
                                              PDFPage startPage,
                                              PDFPage endPage,
                                              boolean copyBefore,
                                              String title,
                                              Map<ASString, PDFDestinationNamed> destinationMap,
                                              PMMNamedDestinations destinations,
                                              Map<PDFPage, PDFPage> pageMap,
                                              Map<PDFAction, PDFAction> actionMap,
                                              Map<PDFBookmarkNode, PDFBookmarkNode> mapExisting,
                                              boolean publicName)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Copies the source outline into this document. With a title, a new bookmark of that title
        // receives the copied top-level bookmarks, gets a Fit destination on the page that endPage
        // maps to, and is appended to the existing root; without a title, the copies go straight
        // under the existing root. copyBefore selects all bookmarks, or else only those on pages
        // in pageMap.
        PDFBookmarkRoot destRoot = document.requireCatalog().getBookmarkRoot();

        PDFBookmarkRoot root = destRoot;

        PDFBookmarkNode node = destRoot;

        PDFBookmark firstBookmark = null;
        PDFBookmark lastBookmark = null;

        // With no startPage and an existing outline, the current first and last top-level kids are
        // recorded, so that splitRoot can move everything copied after them to the front.
        if (startPage == null && destRoot != null)
        {
            firstBookmark = destRoot.getFirstKid();
            lastBookmark = destRoot.getLastKid();
        }

        if (title != null)
            node = PDFBookmark.newInstance(document, title);

        // Reusing mapExisting lets several calls share one source-to-clone mapping; cloneBookmark
        // needs this map to be set before the walk.
        clonedNodes = (mapExisting == null) ? new HashMap<PDFBookmarkNode, PDFBookmarkNode>() : mapExisting;

        BookmarkCopier bc = new BookmarkCopier(node,
                                               destinationMap,
                                               destinations,
                                               copyBefore,
                                               pageMap,
                                               actionMap);
        // The copier walks from the source root with node as its root, so the source's top-level
        // bookmarks are linked under node; when node is null, a new root is created.
        walkTree(node, srcDoc.requireCatalog().getBookmarkRoot(), bc);

        PDFBookmarkNode copiedRoot = bc.getRoot();

        // For a target without an outline, the copier's root becomes the outline: a titled
        // bookmark is wrapped in a new PDFBookmarkRoot, and otherwise the created root is used, or
        // none if nothing was copied.
        if (destRoot == null)
        {
            if (copiedRoot instanceof PDFBookmark)
            {
                destRoot = PDFBookmarkRoot.newInstance(document, (PDFBookmark) copiedRoot);
            }
            else
            {
                destRoot = (PDFBookmarkRoot) copiedRoot;
            }
            if (destRoot != null)
            {
                document.requireCatalog().setBookmarkRoot(destRoot);
            }
        }
        if (node != null && node instanceof PDFBookmark)
        {
            // point the new bookmark at the mapped end page:
            PDFPage page = pageMap.get(endPage);
            if (page != null)
            {
                PDFDestinationExplicit dest = PDFDestinationExplicit.newDestFit(page);
                ((PDFBookmark) node).setDestination(dest);
            }
            // root is the outline as it was before copying; when it was null, the bookmark is
            // already the first kid of the root made above, so it is not appended again.
            if (root != null)
                PDFBookmarkUtils.appendLastKid((PDFBookmark) node, destRoot);
        }

        // splitRoot returns at once when no first and last bookmarks were recorded, since both are
        // then null.
        splitRoot(destRoot, firstBookmark, lastBookmark);

        return node;
    }

    /*package*/PDFBookmarkNode copyBookmarks(PDFDocument srcDoc,
                                             Map<ASString, PDFDestinationNamed> destinationMap,
                                             boolean copyBefore,
                                             PMMNamedDestinations destinations,
                                             Map<PDFPage, PDFPage> pageMap,
                                             Map<PDFAction, PDFAction> actionMap,
                                             Map<PDFBookmarkNode, PDFBookmarkNode> clonedNodeMap)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        // Copies the whole source outline into a new root that replaces this document's outline,
        // filtered by pageMap unless copyBefore is true, and returns the source root rather than
        // the copy.
        PDFBookmarkRoot root = srcDoc.requireCatalog().getBookmarkRoot();

        if (root != null)
        {
            // A supplied map lets clones from earlier calls be reused; cloneBookmark needs this
            // map to be set.
            clonedNodes = (clonedNodeMap == null) ? new HashMap<PDFBookmarkNode, PDFBookmarkNode>() : clonedNodeMap;

            BookmarkCopier bc = new BookmarkCopier(null,
                                                   destinationMap,
                                                   destinations,
                                                   copyBefore,
                                                   pageMap,
                                                   actionMap);
            walkTree(root, srcDoc.requireCatalog().getBookmarkRoot(), bc);

            // The copier starts with no root, so this is the PDFBookmarkRoot made for the first
            // copied top-level bookmark, or null when none passed the filter, in which case the
            // target outline is kept.
            PDFBookmarkRoot copiedRoot = (PDFBookmarkRoot) bc.getRoot();

            if (copiedRoot != null)
            {
                document.requireCatalog().setBookmarkRoot(copiedRoot);
            }
        }
        return root;
    }

    /**
     * The target document that clones, new roots and pruning apply to.
     */
    private PDFDocument document;
    private CosCloneMgr cloner;
    private PMMPages pages;
    /**
     * Source node to cloned target node, shared with the copier; each copy call replaces it or
     * supplies it.
     */
    private Map<PDFBookmarkNode, PDFBookmarkNode> clonedNodes;

    /**
     * Keys that cloneBookmark does not copy by plain cloning: tree links are rebuilt by the walk,
     * Dest and A are remapped, and SE is dropped.
     */
    private static final ASName[] bookmarkLinkKeys = {ASName.k_Parent,
                                                      ASName.k_Prev,
                                                      ASName.k_Next,
                                                      ASName.k_First,
                                                      ASName.k_Last,
                                                      ASName.k_Dest,
                                                      ASName.k_A,
                                                      ASName.k_SE};
}
